package hu.evbeno.plugin.confluence.contentexporter.dao;

/**
 * A repository could not save or delete an entity.
 */
@SuppressWarnings("serial")
public class EntityPersistenceException extends RuntimeException {

    public EntityPersistenceException(String message) {
        super(message);
    }

    public EntityPersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
