package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * Tracks archive tasks by Integer id, each with a count of outstanding parts and a list of ids it
 * depends on.
 */
public final class TaskTableModel
  extends DefaultTableModel
{

  public Hashtable tasks = new Hashtable();
  public int nextId = 0;
  public Hashtable idRemap = new Hashtable();

  /**
   * Registers a task.
   * @param task task descriptor
   */
  public final synchronized void registerTask(ArchiveTask task)
  {
    if (task.taskId == null)
    {
      System.out.println("Error task item");

      return;
    } // if

    // On a duplicate id the task gets a fresh id from nextId, and the old-to-new mapping is kept
    // in idRemap.
    if (this.tasks.containsKey(task.taskId))
    {
      // if task ids are equal, replace old id with generated new one
      Integer newID = new Integer(this.nextId);

      this.nextId++;
      this.idRemap.put(task.taskId, newID);
      task.taskId = newID;
    } // if
    else if (task.taskId.intValue() >= this.nextId)
    {
      // remember the max value of task.taskId to counting new ones
      this.nextId = task.taskId.intValue() + 1;
    } // else if

    this.tasks.put(task.taskId, task);
  } // registerTask

  public final synchronized ArchiveTask createTask(List list, Integer dependencyId)
  {
    if (list == null)
    {
      return null;
    } // if

    ArchiveTask task = new ArchiveTask();

    // value (the count of unfinished parts) starts at the number of parts; releaseTask lowers it once per finished part.
    task.value = list.size();
    task.taskId = new Integer(this.nextId);
    this.nextId += 1;
    List items = new ArrayList();

    for (int i = 0; i < list.size(); i++)
    {
      TransferTask item = (TransferTask)list.get(i);

      // Every part is stamped with the new task id so releaseTask can find the task later.
      item.taskId = task.taskId;
      if (item.target != null)
      {
        items.add(item.target);
      } // if
    } // for

    // With no non-null targets, files is left unassigned.
    if (items.size() > 0)
    {
      task.entries = new FileEntry3[items.size()];
      items.toArray(task.entries);
    } // if

    if (dependencyId != null)
    {
      task.todValues.add(dependencyId);
    } // if

    this.tasks.put(task.taskId, task);

    return task;
  } // createTask

  public final synchronized void releaseTask(TransferTask item)
  {
    if (item == null || item.taskId == null)
    {
      return;
    } // if

    ArchiveTask task = (ArchiveTask)tasks.get(item.taskId);

    if (task == null)
    {
      throw new RuntimeException("Error! Task not found!");
    } // if

    task.value--;
    // The task is dropped once its count reaches zero; a later release for the same id then
    // throws.
    if (task.value <= 0)
    {
      this.tasks.remove(item.taskId);
    } // if
  } // releaseTask

  public final synchronized void addDependency(Integer id, Integer dep)
  {
    if (dep == null)
    {
      return;
    } // if

    ArchiveTask task = (ArchiveTask)this.tasks.get(id);

    if (task == null)
    {
      throw new RuntimeException("Error! Task not found!");
    } // if

    if (!task.todValues.contains(dep))
    {
      task.todValues.add(dep);
    } // if
  } // addDependency

  /**
   * Check task dependencies. If one of them is still not finished, returns true.
   * Otherwise returns false.
   *
   * @param id identifier of the task
   * @return true if the task defined by <tt>id</tt> still has an unfinished dependency
   */
  public final synchronized boolean hasActiveDependency(Integer id)
  {
    ArchiveTask task = (ArchiveTask)tasks.get(id);

    if (task == null)
    {
      throw new RuntimeException("Error! Task not found!");
    } // if

    // Dependencies already gone from the table, or whose count is zero, are removed from the list;
    // i is stepped back so the next entry is not skipped.
    for (int i = 0; i < task.todValues.size(); i++)
    {
      Integer depId = (Integer)task.todValues.get(i);
      ArchiveTask depTask = (ArchiveTask)this.tasks.get(depId);

      if (depTask == null)
      {
        task.todValues.remove(i);
        i--;

        continue;
      } // if

      if (depTask.value > 0)
      {
        return true;
      } // if
      else if (depTask.value <= 0)
      {
        // finally delete task, when we have the info about all his parts
        this.tasks.remove(depTask.taskId);
        task.todValues.remove(i);
        i--;
      } // else if
    } // for

    return false;
  } // hasActiveDependency

  @Override
  public final synchronized String toString()
  {
    // Output is one line per task as "id(dep, dep): value", in Hashtable order.
    StringBuffer buff = new StringBuffer();
    final String sep = System.getProperty("line.separator");
    Iterator it = this.tasks.values().iterator();

    while (it.hasNext())
    {
      ArchiveTask task = (ArchiveTask)it.next();

      buff.append(task.taskId);
      buff.append("(");
      for (int i = 0; i < task.todValues.size(); i++)
      {
        buff.append(task.todValues.get(i));
        if (i < task.todValues.size() - 1)
        {
          buff.append(", ");
        } // if
      } // for
      buff.append(")");
      buff.append(": ");
      buff.append(task.value);
      if (it.hasNext())
      {
        buff.append(sep);
      } // if
    } // while

    return buff.toString();
  } // toString

} // End of class TaskTableModel
