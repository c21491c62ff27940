package net.zenvanor.vortexgens.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** Shared by the repositories: one SQLite connection, its table created when absent, and parameterised writes. */
abstract class Repository {

    protected final Connection connection;

    Repository(Connection connection, String createTable) throws SQLException {
        this.connection = connection;
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate(createTable);
        }
    }

    /** Binds the values in order, then the id when it isn't null; returns the id, or the generated one when it is null. */
    protected Long write(String sql, Long id, Object... values) {
        synchronized (connection) {
            try (PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                for (int i = 0; i < values.length; i++) {
                    statement.setObject(i + 1, values[i]);
                }
                if (id != null) statement.setLong(values.length + 1, id);
                statement.executeUpdate();
                if (id == null) {
                    try (ResultSet keys = statement.getGeneratedKeys()) {
                        if (keys.next()) return keys.getLong(1);
                    }
                }
                return id;
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
