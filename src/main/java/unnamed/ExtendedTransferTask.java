/*
 * Adds a transport, a record flag and a priority to a type-7 transfer task, and keeps them in the
 * comma-separated option string. applyOptions lets the base class read its keys first and then
 * reads chp, s3p, poi, pod, rec and pi. toOptionString appends the matching keys after the base
 * string. With et=7 in that string, TransferTask.create rebuilds this class.
 */
package unnamed;

import java.util.Hashtable;

// 扩展传输实体
public final class ExtendedTransferTask extends TransferTask {
	// 传输通讯器
	public TableDataSource transport = null;
	// 优先级
	public short priority = 5;
	// 是否启用记录
	public boolean recordEnabled = false;

	public ExtendedTransferTask() {
		// getOperationType maps type 7 to operation 6.
		this.transferType = 7;
	}

	// 应用任务属性
	@Override
	public final void applyOptions(Hashtable optionList) {
		// 应用基础属性
		super.applyOptions(optionList);
		// 如果包含chp属性
		if (optionList.containsKey("chp")) {
			this.transport = new ChannelHandler((String) optionList.get("chp"));
		}
		// 如果包含s3p属性
		if (optionList.containsKey("s3p")) {
			// s3p is checked after chp, so an option string that has both keys ends up with the
			// access-control editor as its transport.
			AccessControlEditor editor = new AccessControlEditor();
			if (optionList.containsKey("poi")) {
				String oid = (String) optionList.get("poi");
				// Without a pod value, the owner id is also used as the owner's name.
				String oname = (String) optionList.get("pod");
				if (oname == null) {
					oname = oid;
				}
				OwnerInfo owner = new OwnerInfo(oid, oname);
				editor.setOwner(owner);
			}
			// The s3p text is parsed only when the editor already holds an ACL. The ACL's grant
			// list is then replaced by the editor's grants, not added to.
			if (editor.acl != null) {
				editor.parseAcl((String) optionList.get("s3p"));
				editor.acl.grants.clear();
				editor.acl.addGrants(editor.getGrants());
			}
			this.transport = editor;
		}
		// 如果包含rec属性
		if (optionList.containsKey("rec")) {
			this.recordEnabled = NumberParser.parseBoolean((String) optionList.get("rec"),
					false);
		}
		// 如果包含pi属性
		if (optionList.containsKey("pi")) {
			// The fallback passed here is 2, while the field starts at 5.
			this.priority = NumberParser.parseShort((String) optionList.get("pi"),
					(short) 2);
		}
	}

	// 获取任务属性字符串
	@Override
	public final String toOptionString() {
		// 得到基础选项串
		String sOptString = "" + super.toOptionString();
		String sTemp;
		// 如果传输管理器存在且基础选项串不为空
		if (this.transport != null
				&& (sTemp = this.transport.getDescription()) != null
				&& sTemp.length() > 0 && sOptString.length() > 0) {
			sOptString += ",";
			// 如果是S3管理器
			if (this.transport instanceof AccessControlEditor) {
				sOptString += ("s3p=" + sTemp);
				AccessControlEditor editor = (AccessControlEditor) this.transport;
				if (editor.acl != null && editor.acl.owner != null) {
					String oid = editor.acl.owner.id;
					String oname = editor.acl.owner.name;
					if (oid != null && oid.length() > 0) {
						sOptString += ",";
						sOptString += ("poi=" + NumberParser.encodeValue(oid));
						if (oname != null && oname.length() > 0) {
							sOptString += ",";
							sOptString += ("pod="
									+ NumberParser.encodeValue(oname));
						}
					}
				}
				// 否则为通道管理器
			} else {
				sOptString += ("chp=" + this.transport.getDescription());
			}
		}
		// 如果开启记录
		if (this.recordEnabled) {
			if (sOptString.length() > 0) {
				sOptString += ",";
			}
			sOptString += ("rec=T");
		}
		// 如果优先级不是默认值
		if (this.priority != 5) {
			if (sOptString.length() > 0) {
				sOptString += ",";
			}
			sOptString += ("pi=" + this.priority);
		}
		return sOptString;
	}
}
