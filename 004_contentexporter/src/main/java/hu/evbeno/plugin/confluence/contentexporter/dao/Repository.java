package hu.evbeno.plugin.confluence.contentexporter.dao;

import java.util.List;

/**
 * The interface Repository.
 *
 * @param <M> the class of the entity
 */
public interface Repository<M> {

    /**
     * Gets by id.
     *
     * @param id the id
     * @return the by id
     */
    M getById(long id);

    /**
     * Find all entities of the type.
     *
     * @return all entities
     */
    List<M> findAll();

    /**
     * Saves given entity. Use the returned instance for further operations.
     *
     * @param entity the entity
     * @return saved entity
     * @throws EntityPersistenceException the entity persistence exception
     */
    M save(final M entity) throws EntityPersistenceException;

    /**
     * Deletes given entity.
     *
     * @param entity the entity
     * @throws EntityPersistenceException the entity persistence exception
     */
    void delete(final M entity) throws EntityPersistenceException;
}
