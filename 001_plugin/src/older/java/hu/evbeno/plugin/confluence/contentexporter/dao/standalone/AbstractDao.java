/*
 * Base for the ActiveObjects DAOs: each subclass names its entity class through getPersistentClass
 * and inherits finding, creating, updating and deleting rows. Every writing method first asks the
 * access-mode service and throws EntityPersistenceException when read-only mode is on, while
 * queries run without that check. List results are arrays returned by ActiveObjects wrapped with
 * Arrays.asList, so they are fixed-size views that do not allow adding or removing elements.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.sal.api.transaction.TransactionCallback;

import hu.evbeno.plugin.confluence.contentexporter.dao.EntityPersistenceException;
import hu.evbeno.plugin.util.AccessModeService;

import java.util.Arrays;
import java.util.List;

import net.java.ao.Entity;
import net.java.ao.Query;

public abstract class AbstractDao<T extends Entity> {

    private AccessModeService accessModeService = new AccessModeService();
    protected ActiveObjects ao;


    public AbstractDao(ActiveObjects ao) {
        this.ao = ao;
    }

    /**
     * Guard for create, update and delete; the exception is unchecked, so it reaches the caller
     * without a throws clause.
     */
    private void checkReadOnlyMode() {
        if(accessModeService.isReadOnlyAccessModeEnabled()) {
            throw new EntityPersistenceException(
                "Create, delete or update operation was called in AO while Read only mode was enabled!");
        }
    }

    /**
     * Takes the first row of filterAndOrder, or null when nothing matches; for example, orderBy
     * "ID DESC" yields the row with the highest ID.
     */
    public T first(String where, String orderBy, Object... params) {
        List<T> hits = filterAndOrder(where, orderBy, params);
        return hits == null || hits.size() <= 0? null : hits.get(0);
    }

    public List<T> filter(String where, Object... params) {
        return Arrays.asList(ao.find(getPersistentClass(), Query.select().where(where, params)));
    }

    public List<T> filterAndOrder(String where, String orderBy, Object... params) {
        return Arrays.asList(ao.find(getPersistentClass(), Query.select().where(where, params).order(orderBy)));
    }

    public T create() {
        checkReadOnlyMode();
        return ao.create(getPersistentClass());
    }

    /**
     * A null ID returns null without querying; otherwise the result is the first row whose ID
     * equals it, or null when there is none.
     */
    public T getById(Long id) {
        if(id == null) {
            return null;
        }

        T[] hits = ao.find(getPersistentClass(), Query.select().where("ID = ?", id));
        if(hits == null || hits.length == 0) {
            return null;
        }

        return hits[0];
    }

    /**
     * Looks the row up and passes it on, so a null or unknown ID makes this a no-op once the
     * read-only check has passed.
     */
    public void delete(Long id) {
        checkReadOnlyMode();
        this.delete(this.getById(id));
    }

    public void delete(T entity) {
        if(entity != null) {
            checkReadOnlyMode();
            ao.delete(entity);
        }

    }

    public List<T> findAll() {
        return Arrays.asList(ao.find(getPersistentClass()));
    }

    /**
     * Finding and deleting run inside one transaction callback, so the rows deleted are the ones
     * matched there; the callback returns null because its result is not used.
     */
    public void delete(String where, Object... params) {
        checkReadOnlyMode();
        ao.executeInTransaction(new TransactionCallback<T>() {
            @Override
            public T doInTransaction() {
                T[] hits = ao.find(getPersistentClass(), Query.select().where(where, params));
                ao.delete(hits);
                return null;
            }
        });
    }

    /**
     * Writes the entity's changed fields through save() after the read-only check.
     */
    @Transactional
    public void update(T entity) {
        checkReadOnlyMode();
        entity.save();
    }

    /**
     * Each subclass returns its entity class here, and every query and create call in this class
     * uses it.
     */
    protected abstract Class<T> getPersistentClass();
}
