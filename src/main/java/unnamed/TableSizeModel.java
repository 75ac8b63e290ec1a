package unnamed;

/**
 * Cell spans of a ResizableTable row: how many columns one cell of the row covers, and the first
 * model column of the span that holds a given column.
 */
public interface TableSizeModel {
	/**
	 * How many columns one cell of the row covers.
	 */
	int getSpanCount(int row);

	/**
	 * The first model column of the span that holds column.
	 */
	int getSpanStart(int row, int column);
}
