package net.zenvanor.vortexgens.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.zenvanor.vinject.annotation.component.Component;

@Component
public class VirtualGeneratorStorageRepository extends Repository {

    public VirtualGeneratorStorageRepository(Connection connection) throws SQLException {
        super(connection, "CREATE TABLE IF NOT EXISTS virtual_generator_storage (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "generator_id INTEGER, entry_id TEXT NOT NULL, amount TEXT NOT NULL, pending_remainder REAL NOT NULL)");
    }

    public List<VirtualGeneratorStorageEntity> findAllByGeneratorId(Long generatorId) {
        return query("SELECT * FROM virtual_generator_storage WHERE generator_id = ? ORDER BY id", generatorId, null);
    }

    public VirtualGeneratorStorageEntity findByGeneratorIdAndEntryId(Long generatorId, String entryId) {
        List<VirtualGeneratorStorageEntity> rows = query("SELECT * FROM virtual_generator_storage WHERE generator_id = ? AND entry_id = ? ORDER BY id LIMIT 1", generatorId, entryId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Inserts when the id is null (and sets the new id), updates otherwise. */
    public void save(VirtualGeneratorStorageEntity entity) {
        entity.setId(write(entity.getId() == null
                        ? "INSERT INTO virtual_generator_storage (generator_id, entry_id, amount, pending_remainder) VALUES (?, ?, ?, ?)"
                        : "UPDATE virtual_generator_storage SET generator_id = ?, entry_id = ?, amount = ?, pending_remainder = ? WHERE id = ?",
                entity.getId(), entity.getGeneratorId(), entity.getEntryId(), entity.getAmount(), entity.getPendingRemainder()));
    }

    public void deleteAllByGeneratorId(Long generatorId) {
        write("DELETE FROM virtual_generator_storage WHERE generator_id = ?", generatorId);
    }

    private List<VirtualGeneratorStorageEntity> query(String sql, Long generatorId, String entryId) {
        synchronized (connection) {
            List<VirtualGeneratorStorageEntity> result = new ArrayList<>();
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setObject(1, generatorId);
                if (entryId != null) statement.setString(2, entryId);
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        VirtualGeneratorStorageEntity entity = new VirtualGeneratorStorageEntity();
                        entity.setId(rs.getLong("id"));
                        entity.setGeneratorId(rs.getLong("generator_id"));
                        entity.setEntryId(rs.getString("entry_id"));
                        entity.setAmount(rs.getString("amount"));
                        entity.setPendingRemainder(rs.getDouble("pending_remainder"));
                        result.add(entity);
                    }
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            return result;
        }
    }
}
