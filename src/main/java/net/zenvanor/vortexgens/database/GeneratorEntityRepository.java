package net.zenvanor.vortexgens.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zenvanor.vinject.annotation.component.Component;

@Component
public class GeneratorEntityRepository extends Repository {

    public GeneratorEntityRepository(Connection connection) throws SQLException {
        super(connection, "CREATE TABLE IF NOT EXISTS generators (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "generator_key TEXT NOT NULL, owner TEXT NOT NULL, world TEXT NOT NULL, x REAL NOT NULL, y REAL NOT NULL, z REAL NOT NULL, "
                + "level INTEGER NOT NULL, amount INTEGER NOT NULL, virtual_last_processed_at INTEGER NOT NULL)");
    }

    public List<GeneratorEntity> findAll() {
        synchronized (connection) {
            List<GeneratorEntity> result = new ArrayList<>();
            try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM generators");
                 ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    GeneratorEntity entity = new GeneratorEntity();
                    entity.setId(rs.getLong("id"));
                    entity.setKey(rs.getString("generator_key"));
                    entity.setOwner(UUID.fromString(rs.getString("owner")));
                    entity.setWorld(rs.getString("world"));
                    entity.setX(rs.getDouble("x"));
                    entity.setY(rs.getDouble("y"));
                    entity.setZ(rs.getDouble("z"));
                    entity.setLevel(rs.getInt("level"));
                    entity.setAmount(rs.getInt("amount"));
                    entity.setVirtualLastProcessedAt(rs.getLong("virtual_last_processed_at"));
                    result.add(entity);
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            return result;
        }
    }

    /** Inserts when the id is null (and sets the new id), updates otherwise. */
    public void save(GeneratorEntity entity) {
        entity.setId(write(entity.getId() == null
                        ? "INSERT INTO generators (generator_key, owner, world, x, y, z, level, amount, virtual_last_processed_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
                        : "UPDATE generators SET generator_key = ?, owner = ?, world = ?, x = ?, y = ?, z = ?, level = ?, amount = ?, virtual_last_processed_at = ? WHERE id = ?",
                entity.getId(), entity.getKey(), entity.getOwner().toString(), entity.getWorld(), entity.getX(), entity.getY(), entity.getZ(),
                entity.getLevel(), entity.getAmount(), entity.getVirtualLastProcessedAt()));
    }

    public void delete(GeneratorEntity entity) {
        if (entity.getId() != null) write("DELETE FROM generators WHERE id = ?", entity.getId());
    }
}
