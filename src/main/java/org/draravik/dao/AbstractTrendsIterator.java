package org.draravik.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Runs the statement and walks its rows, mapping each with next(ResultSet). The statement is
 * closed once the rows run out.
 */
public abstract class AbstractTrendsIterator<T> implements Iterator<T> {

	private final PreparedStatement statement;
	private final ResultSet rs;
	// null until the cursor is moved to the next row, then whether that row exists
	private Boolean hasRow;

	public AbstractTrendsIterator(PreparedStatement statement) throws SQLException {
		this.statement = statement;
		this.rs = statement.executeQuery();
	}

	/**
	 * Maps the current row.
	 */
	public abstract T next(ResultSet rs) throws Exception;

	@Override
	public boolean hasNext() {
		if (hasRow == null) {
			try {
				hasRow = rs.next();
				if (!hasRow) {
					statement.close();
				}
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return hasRow;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		hasRow = null;
		try {
			return next(rs);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
