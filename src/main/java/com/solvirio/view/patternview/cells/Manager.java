package com.solvirio.view.patternview.cells;

/**
 * A manager for a group of {@link Cell}s.
 * 
 * @param <T> The type of {@link Cell} that can be managed by this manager
 */
public interface Manager<T> {

    /**
     * @return The number of rows that the logical grid of {@link Cell}s should have.
     */
    int getRowCount();

    /**
     * @return The number of columns that the logical grid of {@link Cell}s should have.
     */
    int getColumnCount();

    /**
     * Get the {@link Cell} at the specified row and column.
     * 
     * @param row The row for the {@link Cell}
     * @param column The column for the {@link Cell}
     * 
     * @return The {@link Cell} at the specified row and column
     */
    T get(int row, int column);

    /**
     * Clear the current selection of {@link Cell}s.
     */
    void clear();

    /**
     * Mark the provided {@link Cell} as drawn.
     * 
     * @param cell The {@link Cell} to mark
     * @param isPartOfPattern true if the {@link Cell} is part of the current drawn pattern
     */
    void draw(T cell, boolean isPartOfPattern);

    /**
     * Mark the provided {@link Cell} as drawn.
     * 
     * @param row The row of the {@link Cell} to mark
     * @param column The column of the {@link Cell} to mark
     * @param isPartOfPattern true if the {@link Cell} is part of the current drawn pattern
     */
    void draw(int row, int column, boolean isPartOfPattern);

    /**
     * Clear the last selected Cells when the pattern has drawn.
     */
    void clearDrawing();

    /**
     * @return The number of {@link Cell}s that are currently drawn in this manager
     */
    int getSize();

    /**
     * Check if the {@link Cell} at the specified row and column has been drawn by this manager.
     * 
     * @param row The row of the {@link Cell} to check
     * @param column The column of the {@link Cell} to check
     * 
     * @return true if the {@link Cell} has been drawn by this manager.
     */
    boolean isDrawn(int row, int column);

    /**
     * Check if the provided {@link Cell} has been drawn by this manager
     * 
     * @param cell The {@link Cell} to check
     * 
     * @return true if the {@link Cell} has been drawn by this manager
     */
    boolean isDrawn(T cell);

}
