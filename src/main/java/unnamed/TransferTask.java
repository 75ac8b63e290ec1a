/*
 * Models one queued file operation: its source and target entries, status, retry count, and the
 * byte and time counters used for progress, speed and throttling. getOperationType derives an
 * operation code from transferType and the remote flags of source and target. That code drives the
 * status, log and description text, the site stamping and the speed limits. create parses a
 * comma-separated key=value string, picks a class from the to or et keys, and hands the table to
 * applyOptions. toOptionString writes the base keys back in the same format. tryLock, unlock and
 * canTransfer synchronize on the task, and throttle waits on its monitor.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

// 文件传输队列项
public class TransferTask {
	// 日志对象
	public static Log log = LogFactory.getLog(TransferTask.class);
	// 源文件
	public FileEntry3 source = null;
	// 目标文件
	public FileEntry3 target = null;
	// 条目状态
	public short status = 2;
	// 尝试传输的次数
	public int attempts = 0;
	// 传输线程ID
	public short threadId = -32768;
	// the thread that ran the item when it failed last
	public short errorThreadId = -32768;
	// 起始偏移量
	public long baseOffset = 0;
	// 已传输大小
	public long transferredBytes = 0;
	// 上一次检测点位置
	public long lastPosition = 0;
	// 开始传输时间
	public long startTime = 0;
	// 当前传输实时间
	public long currentTime = 0;
	// 上次传输实时间
	public long previousTime = 0;
	// 当前传输时间检测点字节数
	public long checkpointBytes = 0;
	// 当前传输时间检测点
	public long checkpointTime = 0;
	// 等待上传/下载/删除节点的说明信息
	public String displayName = "";
	// 本地文件路径
	public String localPath = "";
	// 远程文件路径
	public String remotePath = "";
	// 任务说明
	public String sourceLabel = "";
	public String targetLabel = "";
	// 错误信息
	public String errorMessage = "";
	// 控件中的索引号
	public int queueIndex = -1;
	// 文件重名时的动作
	public int overwriteMode = 0;
	// 任务类型
	public short transferType = 0;
	// 源文件出错记录条目
	public ErrorReporter sourceEntry = null;
	// 目标文件出错记录条目
	public ErrorReporter targetEntry = null;
	// 指定的传输选项
	public SessionParams secureOptions = null;
	/* 任务编号 */
	public Integer taskId = null;
	/* 使用情况 */
	public boolean locked = false;
	public boolean cancelled = false;

	// 是否是同步任务
	public final boolean isSync() {
		// True only for transferType 1, which getOperationType maps to operation 4.
		boolean bReturn = false;
		if (this.transferType == 1) {
			bReturn = true;
		}
		return bReturn;
	}

	// 是否是其它的类型
	public final boolean isSpecialType() {
		boolean bReturn = false;
		// Types 3, 4 and 5 have no case in getOperationType, so their operation code comes from
		// the remote flags of source and target.
		if (this.transferType == 3
				|| this.transferType == 4
				|| this.transferType == 5) {
			bReturn = true;
		}
		return bReturn;
	}

	// 是否是删除请求
	public final boolean isDelete() {
		boolean bReturn = false;
		// Type 2 maps to operation 5 in getOperationType.
		if (this.transferType == 2) {
			bReturn = true;
		}
		return bReturn;
	}

	// 将线程编号转换为名称
	public static String threadName(int id) {
		String sReturn = "";
		// Non-negative ids are shown one-based, so id 0 reads as thread 1. The values -1 and -2
		// have their own names, and any other negative id, including the starting value -32768 of
		// threadId, is shown as unknown.
		if (id >= 0) {
			sReturn += StringUtil.tran("thread") + " " + (id + 1);
		} else if (id == -1) {
			sReturn += ResourceBundle.getBundle("resources/bundle/strings")
					.getString("local_transfer_thread");
		} else if (id == -2) {
			sReturn += ResourceBundle.getBundle("resources/bundle/strings")
					.getString("assistent_transfer_thread");
		} else {
			sReturn += ResourceBundle.getBundle("resources/bundle/strings")
					.getString("unknown_transfer_thread");
		}
		return sReturn;
	}

	// 获取状态文本
	public final String getStatusText() {
		String sReturn = "";
		StringBuilder builder;
		// Only statuses 1, 2 and 4 produce text; any other status yields an empty string.
		switch (this.status) {
		// 传输中
		case 1 :
			sReturn = StringUtil.tran("Processing by");
			sReturn += " " + TransferTask.threadName(this.threadId);
			break;
		// 排队
		case 2 :
			// A queued task that has session parameters shows their timestamp as its start time
			// instead of the queuing text.
			if (this.secureOptions != null) {
				builder = new StringBuilder();
				builder.append(StringUtil.tran("Start on"));
				builder.append(" ");
				builder.append(GlobalOptions.getInstance().getDateTimeFormat().format(new Date(
						this.secureOptions.timestamp)));
				sReturn = builder.toString();
			} else {
				sReturn = StringUtil.tran("Queuing");
			}
			break;
		// 失败
		case 4 :
			sReturn = StringUtil.tran("Failed");
			break;
		}
		return sReturn;
	}

	// 记录传输任务涉及的所有站点的最近使用时间
	public final void touchChannels(int iSiteOrder) {
		// Each call counts one attempt, even for operations that stamp no site.
		this.attempts++;
		long lTime = System.currentTimeMillis();
		SiteProfile profile;
		// Only download, upload and third-party operations stamp a site. The cast expects a
		// SiteProfile, and the third-party case stamps both ends with the same time and order.
		switch (this.getOperationType()) {
			// 下载
			case 0 :
				profile = (SiteProfile) this.source.getSite();
				profile.lastUsed = lTime;
				profile.sortOrder = iSiteOrder;
				break;
			// 上传
			case 1 :
				profile = (SiteProfile) this.target.getSite();
				profile.lastUsed = lTime;
				profile.sortOrder = iSiteOrder;
				break;
			// 第三方传输
			case 3 :
				profile = (SiteProfile) this.target.getSite();
				profile.lastUsed = lTime;
				profile.sortOrder = iSiteOrder;
				profile = (SiteProfile) this.source.getSite();
				profile.lastUsed = lTime;
				profile.sortOrder = iSiteOrder;
				break;
		}
	}

	// 重置尝试计数器
	public final void resetAttempts() {
		this.attempts = 0;
	}

	// 获取当前传输平均传输速度
	public final double getSpeed() {
		double dReturn = -1;
		// A start time of 0 means the transfer has not started, which is reported as -1.
		if (this.startTime == 0) {
			return dReturn;
		}
		long lTransferredSize = this.transferredBytes - this.baseOffset;
		long lTransferSpan = this.currentTime - this.startTime;
		if (lTransferSpan != 0) {
			// Bytes per second, not counting baseOffset. For example, 50000 bytes over 2500 ms
			// gives 50000 / 2500 * 1000 = 20000. No elapsed time gives 0.
			dReturn = lTransferredSize / (double) lTransferSpan * 1000.0d;
		} else {
			dReturn = 0;
		}
		return dReturn;
	}

	/**
	 * Formats an entry as site:path and uses ? for a missing site or entry; a null entry gives
	 * ?:?.
	 */
	public static String describeSite(FileEntry3 entry) {
		String sReturn = "";
		/* 节点名称 */
		if (entry != null && entry.getSite() != null) {
			sReturn += entry.getSite().getName();
		} else {
			sReturn += "?";
		}
		sReturn += ":";
		/* 文件路径 */
		sReturn += (entry == null ? "?" : entry.getPath());

		return sReturn;
	}

	// 获取记录日志的文本信息
	public final String toLogString() {
		String sReturn = "";
		try {
			// 获取文件大小
			long lSpaceSize = this.getSize();
			// A download into an archive (operation -1) and operations 6, 8 and 9 have no case
			// here, so they leave the text empty.
			switch (this.getOperationType()) {
			// 下载
				case 0 :
					/* 操作类型: 下载 */
					sReturn += "Download";
					/* 操作大小: */
					sReturn += " ";
					sReturn += (lSpaceSize >= 0
							? AppUtils.formatByteSize(lSpaceSize)
							: "?");
					/* 操作路径: */
					sReturn += " ";
					sReturn += TransferTask.describeSite(this.source);
					sReturn += " => ";
					sReturn += TransferTask.describeSite(this.target);
					break;
				// 上传
				case 1 :
					/* 操作类型: 上传 */
					sReturn += "Upload";
					/* 操作大小: */
					sReturn += " ";
					sReturn += (lSpaceSize >= 0
							? AppUtils.formatByteSize(lSpaceSize)
							: "?");
					/* 操作路径: */
					sReturn += " ";
					sReturn += TransferTask.describeSite(this.source);
					sReturn += " => ";
					sReturn += TransferTask.describeSite(this.target);
					break;
				// 复制
				case 2 :
					/* 操作类型: 复制 */
					sReturn += "Copy";
					/* 操作大小: */
					sReturn += " ";
					sReturn += (lSpaceSize >= 0
							? AppUtils.formatByteSize(lSpaceSize)
							: "?");
					/* 操作路径: */
					sReturn += " ";
					sReturn += TransferTask.describeSite(this.source);
					sReturn += " => ";
					sReturn += TransferTask.describeSite(this.target);
					break;
				// 第三方传输
				case 3 :
					/* 操作类型: FXP */
					sReturn += "FXP";
					/* 操作大小: */
					sReturn += " ";
					sReturn += (lSpaceSize >= 0
							? AppUtils.formatByteSize(lSpaceSize)
							: "?");
					/* 操作路径: */
					sReturn += " ";
					sReturn += TransferTask.describeSite(this.source);
					sReturn += " => ";
					sReturn += TransferTask.describeSite(this.target);
					break;
				// 同步
				case 4 :
					/* 操作类型: 同步 */
					sReturn += "Sync";
					/* 操作路径: */
					sReturn += " ";
					sReturn += TransferTask.describeSite(this.source);
					sReturn += " <=> ";
					sReturn += TransferTask.describeSite(this.target);
					break;
				// 删除
				case 5 :
					/* 操作类型: 删除 */
					sReturn += "Del ";
					/* 操作大小: */
					sReturn += (lSpaceSize >= 0
							? AppUtils.formatByteSize(lSpaceSize)
							: "?");
					/* 操作路径: */
					sReturn += " ";
					sReturn += TransferTask.describeSite(this.source);
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sReturn;
	}

	// 申请对传输任务的操作
	public final synchronized boolean tryLock(boolean bCheckRunningFlag) {
		boolean bReturn = false;
		/* 是否被锁定 */
		if (this.locked) {
			TransferTask.log.debug("Already locked on queue item.");
			return bReturn;
		}
		if (bCheckRunningFlag && this.taskId != null) {
			/* 是否允许传输 */
			if (!this.canTransfer()) {
				return bReturn;
			}
		}
		this.locked = true;
		return true;
	}

	// 释放使用的传输任务资源
	public final synchronized void unlock() {
		this.locked = false;
		this.locked = false;
	}

	// 是否允许对文件的改动操作
	public final synchronized boolean canTransfer() {
		boolean bReturn = false;
		// Deleting a directory source is always allowed. Every other task is blocked while the
		// scheduler queue reports an active dependency for its task id.
		if (this.transferType == 2
				&& this.source != null && this.source.isDirectory()) {
			bReturn = true;
		} else {
			boolean bLocked = AppContext.getInstance().scheduler.queue.hasActiveDependency(this.taskId);
			bReturn = !bLocked;
		}
		return bReturn;
	}

	// 获取文件大小
	public final long getSize() {
		long lReturn = -1;
		if (this.source != null) {
			// Type 0 entries and directories report -1; only other sources return their own size.
			if (this.source instanceof FileEntry
					&& ((FileEntry) this.source)
							.getType() == 0) {
				return lReturn;
			}
			if (this.source.isDirectory()) {
				return lReturn;
			}
			lReturn = this.source.getSize();
		}
		return lReturn;
	}

	// 获取传输进度
	public final double getProgress() {
		double dReturn = 0;
		if (this.source != null) {
			/* 文件夹大小按0计算 */
			if (this.source instanceof FileEntry
					&& ((FileEntry) this.source)
							.getType() == 0) {
				return dReturn;
			}
			if (this.source.isDirectory()) {
				return dReturn;
			}
			/* 文件总大小 */
			long lSize = this.getSize();
			// getSize can still return -1 or 0 at this point, so the division is skipped and
			// progress stays 0.
			if (lSize <= 0) {
				log.warn("Size is small or equal to zero!");
				return dReturn;
			}
			// A fraction of the size: 250 of 1000 bytes gives 0.25. It is not clamped, so
			// transferredBytes above the size gives more than 1.
			dReturn = this.transferredBytes / (double) lSize;
		}
		return dReturn;
	}

	// 更新检测点位置
	public final void updatePosition(long lPosition) {
		// Adds the distance moved since the last call to the byte count that throttle checks;
		// positions 1000 and then 1500 add 500. The positions passed in must share lastPosition's
		// origin.
		this.checkpointBytes += (lPosition - this.lastPosition);
		this.lastPosition = lPosition;
	}

	// 关闭文件流
	public final void closeStream() {
		try {
			// 如果是上传任务(源文件是本地)
			if (this.getOperationType() == 1) {
				SiteProfile site = (SiteProfile) this.source.getSite();
				if (site.isS3() && this.source.archiveStream != null) {
					this.source.archiveStream.close();
					this.source.archiveStream = null;
				}
			}
		} catch (Exception ex) {

		}
	}

	// 获取传输任务说明
	public final String getDescription() {
		String sReturn = "";
		// In debug mode the text starts with the task id.
		if (AppContext.debugMode) {
			sReturn += "taskId=" + taskId + "; ";
		}
		switch (this.getOperationType()) {
			// 下载
			case 0 :
				if (this.source != null && this.source.getSite() != null) {
					sReturn += StringUtil.tran("Download from") + " "
							+ this.source.getSite().getName();
				} else {
					sReturn += "Download site is not defined";
				}
				break;
			// 上传
			case 1 :
				if (this.target != null && this.target.getSite() != null) {
					sReturn += StringUtil.tran("Upload to") + " "
							+ this.target.getSite().getName();
				} else {
					sReturn += "Upload site is not defined";
				}
				break;
			// 复制
			case 2 :
				// The four inArchive combinations choose the wording: both ends, source only,
				// target only, or neither.
				if (this.source.inArchive && this.target.inArchive) {
					sReturn += StringUtil.tran("Direct archive copy");
				} else if (this.source.inArchive && !this.target.inArchive) {
					sReturn += StringUtil.tran("Extract from archive");
				} else if (!this.source.inArchive && this.target.inArchive) {
					sReturn += StringUtil.tran("Compress to archive");
				} else {
					sReturn += StringUtil.tran("Local copy");
				}
				break;
			// 第三方传输
			case 3 :
				if (this.source != null && this.source.getSite() != null) {
					if (this.target != null && this.target.getSite() != null) {
						// transferType 8 has no case in getOperationType, so with two remote ends
						// it reaches this case. It is described as a move and names only the
						// target site.
						if (this.transferType == 8) {
							sReturn += StringUtil.tran("Move to")
									+ this.target.getSite().getName();
						} else {
							sReturn += StringUtil.tran("FXP from") + " "
									+ this.source.getSite().getName() + " "
									+ StringUtil.tran("to") + " "
									+ this.target.getSite().getName();
						}
					} else {
						sReturn += "Fxp target site is not defined";
					}
				} else {
					sReturn += "Fxp source site is not defined";
				}
				break;
			// 同步
			case 4 :
				if (this.source != null && this.source.getSite() != null) {
					if (this.target != null && this.target.getSite() != null) {
						sReturn += StringUtil.tran("Synchronize between") + " "
								+ this.source.getSite().getName() + " and "
								+ this.target.getSite().getName();
					} else {
						sReturn += "Synchronization target site is not defined";
					}
				} else {
					sReturn += "Synchronization source site is not defined";
				}
				break;
			// 删除
			case 5 :
				if (this.source != null && this.source.getSite() != null) {
					sReturn += StringUtil.tran("Delete from") + " "
							+ this.source.getSite().getName();
				} else {
					sReturn += "Delete file's site is not defined";
				}
				break;
			// 修改权限
			case 6 :
				if (this.source == null || this.source.getSite() == null) {
					sReturn += "CHMOD source site is not defined";
				} else {
					sReturn += StringUtil.tran("CHMOD at") + " "
							+ this.source.getSite().getName();
				}
				break;
			// 修改元数据
			case 8 :
				if (this.source == null || this.source.getSite() == null) {
					sReturn += "Change metadata's source site is not defined";
				} else {
					sReturn += StringUtil.tran("Change metadata at") + " "
							+ this.source.getSite().getName();
				}
				break;
			// 发送命令
			case 9 :
				if (this.source == null || this.source.getSite() == null) {
					sReturn += "Send command's source site is not defined";
				} else {
					// The cast expects a SendCommandTask, which create builds for et=10, the only
					// type that getOperationType maps to operation 9.
					sReturn += StringUtil.tran("Send command")
							+ " \""
							+ ((SendCommandTask) this).command
							+ "\" "
							+ StringUtil.tran("at") + " "
							+ this.source.getSite().getName();
				}
				break;
		}
		return sReturn;
	}

	// 根据定义创建任务实例
	public static TransferTask create(short iInitStatus, FileEntry3 source,
			FileEntry3 target, long lInitOffset, String sOptionDef) {
		// 选项的键值表
		Hashtable<String, String> optionList = null;
		// 选项定义不为空，且至少含有一个片段
		if (sOptionDef != null) {
			// StringTokenizer skips empty tokens, so doubled or trailing commas add nothing. A
			// string made only of commas gives no tokens and leaves the table null.
			StringTokenizer tokenizer = new StringTokenizer(sOptionDef, ",");
			if (tokenizer.hasMoreTokens()) {
				// 每个键值对之间用逗号(,)分隔
				// 字符串的键名与值之间用等号(=)分隔
				// 字符串值可用双引号括起，其中的双引号写作两个双引号
				optionList = new Hashtable<String, String>();
				while (tokenizer.hasMoreTokens()) {
					// Tokens with no '=' or with '=' as their first character are dropped, because
					// the index of '=' must be positive.
					String pair = tokenizer.nextToken();
					String key = "";
					String value = "";
					// 寻找第一个等号
					int index = pair.indexOf('=');
					// 如果存在等号
					if (index > 0) {
						// 获取等号前的字符串并去除前后空格用来做键名
						key = pair.substring(0, index).trim();
						// 获取等号后的字符串用来做键值
						value = pair.substring(index + 1);
						// 如果该字符串以双引号起始
						if (value.startsWith("\"")) {
							// 值中含有逗号时，拼接后续片段直到引号成对
							while (tokenizer.hasMoreTokens()) {
								// Tokens are joined back with commas until the trimmed value ends
								// with a quote and holds an even number of quotes. For example,
								// ln="a,b" splits into ln="a and b", and the value "a joins with
								// b" into "a,b", which has two quotes and stops the loop.
								String trimmed = value.trim();
								if (!trimmed.endsWith("\"")) {
									value = value + ','
											+ tokenizer.nextToken();
								} else {
									int count = 0;
									// 统计该字符串含有的引号总数
									for (int index2 = 0; index2 < value
											.length(); index2++) {
										if (value.charAt(index2) == '"') {
											count++;
										}
									}
									if (count % 2 != 0) {
										value = value + ','
												+ tokenizer.nextToken();
									} else {
										break;
									}
								}
							}
							// Strips the opening quote and any closing quote, then turns doubled
							// quotes into single ones, so "say ""hi""" becomes say "hi".
							value = value.trim().substring(1);
							if (value.endsWith("\"")) {
								value = value.substring(0, value.length() - 1);
							}
							value = value.replaceAll("\"\"", "\"");
						}
						if (value != null && key != null) {
							// A repeated key keeps its last value, because put replaces the
							// earlier one.
							optionList.put(key, value);
						}
					}
				}
			}
		}
		TransferTask task = null;
		// 如果键值表存在
		if (optionList != null) {
			// 如果包含"to"参数
			if (optionList.containsKey("to")
					&& NumberParser.parseBoolean((String) optionList.get("to"), false)) {
				task = new ArchiveTask();
			} else if (optionList.containsKey("et")) {
				short iTransType = NumberParser.parseShort((String) optionList.get("et"),
						(short) 0);
				// et chooses the subclass and sets its type; any value without a case builds a
				// plain TransferTask with that type.
				switch (iTransType) {
				// 同步
					case 1 :
						task = new SyncEntry();
						task.transferType = iTransType;
						break;
					case 5 :
						task = new CategoryParams();
						task.transferType = iTransType;
						break;
					// 扩展
					case 7 :
						task = new ExtendedTransferTask();
						task.transferType = iTransType;
						break;
					// 元数据
					case 9 :
						task = new MetadataTask();
						task.transferType = iTransType;
						break;
					// 发送命令
					case 10 :
						task = new SendCommandTask();
						task.transferType = iTransType;
						break;
					default :
						task = new TransferTask();
						task.transferType = iTransType;
						break;
				}
			} else {
				task = new TransferTask();
			}
		} else {
			task = new TransferTask();
		}
		task.status = iInitStatus;
		// transferredBytes starts at the initial offset plus baseOffset, which is still 0 on a new
		// task.
		task.setStartOffset(lInitOffset);
		task.source = source;
		task.target = target;
		// 如果键值表存在，应用参数
		if (optionList != null) {
			// applyOptions runs after source is set, because its ln key rewrites the raw path of
			// the source.
			task.applyOptions(optionList);
		}
		return task;
	}

	// 应用任务参数
	public void applyOptions(Hashtable optionList) {
		// 如果包含"ov"参数
		if (optionList.containsKey("ov")) {
			this.overwriteMode = (int) NumberParser.parseInt((String) optionList.get("ov"),
					0);
		}
		// 如果包含"overwrite"参数
		if (optionList.containsKey("overwrite")) {
			// overwrite is read after ov, so it wins when both keys are present.
			this.overwriteMode = (int) NumberParser.parseInt(
					(String) optionList.get("overwrite"), 0);
		}
		// 如果包含"et"参数
		if (optionList.containsKey("et")) {
			short localshort = NumberParser.parseShort((String) optionList.get("et"),
					(short) 0);
			this.transferType = localshort;
		}
		// 如果包含"ln"参数
		if (optionList.containsKey("ln") && this.source != null
				&& this.source.remote && this.source.isSymlink()) {
			FileEntry localFileEntry = (FileEntry) this.source;
			localFileEntry.rawPath = ((String) optionList.get("ln"));
		}
		// 如果包含"tid"参数
		if (optionList.containsKey("tid")) {
			// A negative value, including the -1 fallback, leaves taskId as it was.
			int iValue = NumberParser.parseInt((String) optionList.get("tid"), -1);
			// 不小于零
			if (iValue >= 0) {
				// 设置任务编号
				this.taskId = Integer.valueOf(iValue);
			}
		}
		// 如果包含"se"参数
		if (optionList.containsKey("se")) {
			boolean bExisted = NumberParser.parseBoolean((String) optionList.get("se"),
					false);
			// se参数为真
			if (bExisted) {
				// A true se value makes the session parameters read their own keys from the same
				// table.
				SessionParams params = new SessionParams();
				params.loadFrom(optionList);
				this.secureOptions = params;
			}
		}
	}

	// 获取选项字符串
	public String toOptionString() {
		String sOptString = "";
		String sPath = null;
		// 源文件是远程的符号链接
		if (this.source != null && this.source.remote
				&& this.source.isSymlink()) {
			sPath = ((FileEntry) this.source).getTrimmedPath();
			if (sPath != null) {
				// 添加链接路径到选项串
				if (sOptString.length() > 0) {
					sOptString += ",";
				}
				// The path is quoted and its inner quotes are doubled, which matches the unquoting
				// in create, so commas and quotes in the path survive a round trip.
				String sTemp = "\"" + sPath.replaceAll("\"", "\"\"") + "\"";
				sOptString += ("ln=" + sTemp);
			}
		}
		// 存在着重名处理
		if ((this.overwriteMode > 0
				&& this.overwriteMode <= 2)
				|| this.overwriteMode == 5) {
			if (sOptString.length() > 0) {
				sOptString += ",";
			}
			sOptString += ("ov=" + String.valueOf(this.overwriteMode));
		}
		// 存在着非标准的任务类型
		if (this.transferType > 0) {
			if (sOptString.length() > 0) {
				sOptString += ",";
			}
			sOptString += ("et=" + String.valueOf(this.transferType));
		}
		// 存在着指定的会话参数
		if (this.secureOptions != null) {
			if (sOptString.length() > 0) {
				sOptString += ",";
			}
			// applyOptions reads these parameters back only when the option string also holds a
			// true se key.
			sOptString += (this.secureOptions.toParamString());
		}
		// 任务编号
		if (this.taskId != null) {
			if (sOptString.length() > 0) {
				sOptString += ",";
			}
			sOptString += ("tid=" + this.taskId);
		}
		return sOptString;
	}

	// 获取操作分类 Down Up FXP
	public final short getOperationType() {
		// Codes used by the other methods: 0 download, 1 upload, 2 copy, 3 third-party, 4 sync, 5
		// delete, and 6, 8 and 9 for types 7, 9 and 10. The default branch reads remote on both
		// source and target, so both must be set.
		short sReturn = 0;
		switch (this.transferType) {
			// 同步
			case 1 :
				sReturn = 4;
				break;
			// 删除
			case 2 :
				sReturn = 5;
				break;
			case 7 :
				sReturn = 6;
				break;
			case 9 :
				sReturn = 8;
				break;
			case 10 :
				sReturn = 9;
				break;
			default :
				// 上传
				if (!this.source.remote && this.target.remote) {
					sReturn = 1;
					// 下载
				} else if (this.source.remote && !this.target.remote) {
					if (this.target.inArchive) {
						// -1 marks a download into an archive, which the log, description,
						// site-stamping and throttle switches do not handle.
						sReturn = -1;
					} else {
						sReturn = 0;
					}
					// 第三方传输
				} else if (this.source.remote && this.target.remote) {
					sReturn = 3;
					// 复制
				} else {
					sReturn = 2;
				}
				break;
		}
		return sReturn;
	}

	// 设置大小
	public final void setStartOffset(long lOffset) {
		// Counts the start offset as already transferred: resuming at 4096 with baseOffset 0 sets
		// transferredBytes to 4096.
		this.transferredBytes = lOffset + this.baseOffset;
	}

	// 限制传输速度
	// currentTime:当前时间
	public final void throttle(long currentTime) {
		// previousTime keeps the time of the last call for the window-reset check below.
		this.previousTime = this.currentTime;
		this.currentTime = currentTime;
		boolean obeyLimit = false;
		long allowedSpeed = 0;
		short operation = getOperationType();
		// 获得类型和绝对速度限制
		if (operation == 0) {
			obeyLimit = GlobalOptions.getInstance()
					.isObeyDownloadSpeedLimit();
			allowedSpeed = GlobalOptions.getInstance().downloadSpeedLimit
					* 1024L;
		} else if (operation == 1
				&& (obeyLimit = GlobalOptions.getInstance().isObeyUploadSpeedLimit())) {
			allowedSpeed = GlobalOptions.getInstance().uploadSpeedLimit * 1024L;
		}
		// 根据需要检查速度
		if (obeyLimit) {
			synchronized (this) {
				// When more than the allowance has moved within one second of the checkpoint, the
				// caller waits out the rest of that second. For example, with the checkpoint at
				// 10000 and now at 10400 it waits 600 ms. wait releases the task's monitor, so
				// other synchronized methods can run meanwhile.
				if (this.checkpointBytes > allowedSpeed
						&& currentTime - this.checkpointTime < 1000L) {
					// 控制速度
					try {
						long waitPeriod = this.checkpointTime - currentTime
								+ 1000L;
						log.debug("Checkpoint transferred: "
								+ this.checkpointBytes + ", wait time: "
								+ waitPeriod);
						wait(waitPeriod);
					} catch (InterruptedException ex) {
						log.error(ex);
					}
					// A fresh window starts after the wait, even if an interrupt ended the wait
					// early.
					this.checkpointTime = System.currentTimeMillis();
					this.checkpointBytes = 0;
				} else if ((this.previousTime - this.checkpointTime) > 1000L) {
					// 重置checkpoint
					this.checkpointTime = System.currentTimeMillis();
					this.checkpointBytes = 0;
				}
			}
		} else {
			// Without a limit the counter is cleared on every call, so it cannot build up for a
			// later limited call.
			this.checkpointBytes = 0;
		}
	}
}
