/*
 * Generic ActiveObjects data access for the one entity class that each subclass names through
 * getPersistentClass. Reads (first, filter, filterAndOrder, getById, findAll) go straight to
 * ao.find with a Query. Writes (create, the delete overloads, update) first call
 * checkReadOnlyMode, which throws EntityPersistenceException while the access mode service reports
 * read-only, so no write through these methods reaches ActiveObjects in that state.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.sal.api.transaction.TransactionCallback;

import hu.evbeno.plugin.confluence.contentexporter.dao.EntityPersistenceException;

import java.util.Arrays;
import java.util.List;

import net.java.ao.Entity;
import net.java.ao.Query;

public abstract class AbstractDao<T extends Entity> {

	private final AccessModeService accessModeService;
	
    protected ActiveObjects ao;
    
    protected AbstractDao(AccessModeService accessModeService, ActiveObjects ao){
    	this.accessModeService = accessModeService;
    	this.ao = ao;
    }
    
    /**
     * Shared guard for the write methods; no read method calls it.
     */
    private void checkReadOnlyMode() {
    	if(accessModeService.isReadOnlyAccessModeEnabled()) {
    		throw new EntityPersistenceException("Create, delete or update operation was called in AO while Read only mode was enabled!");
    	}
    }
    
    /**
     * Runs the full ordered query and keeps only element 0, so with orderBy "ID DESC" it returns
     * the row with the highest ID. Returns null when nothing matches.
     */
    public T first(String where, String orderBy, final Object... params) {
    	List<T> hits = filterAndOrder(where, orderBy, params);
    	return hits!=null && hits.size()>0 ? hits.get(0) : null;
    }
    
    public List<T> filter(String where, final Object... params) {
        return Arrays.asList(ao.find(getPersistentClass(), Query.select().where(where,params)));
    }
    
    public List<T> filterAndOrder(String where, String orderBy, final Object... params){
    	return Arrays.asList(ao.find(getPersistentClass(), Query.select().where(where, params).order(orderBy)));
    }
    
    public T create(){
    	checkReadOnlyMode();
    	return ao.create(getPersistentClass());
    }
    
    /**
     * A null id returns null without querying; otherwise it returns the first hit of "ID = ?", or
     * null if there is none.
     */
    public T getById(Long id){
        if(id == null){
            return null;
        }
        T[] hits = ao.find(getPersistentClass(), Query.select().where("ID = ?", id));
        return hits == null || hits.length == 0 ? null : hits[0];
    }
    
    /**
     * The guard runs before the lookup, so read-only mode throws even for an id with no row. A
     * missing row then reaches delete(T) as null, and nothing is deleted.
     */
    public void delete(Long id){
    	checkReadOnlyMode();
        delete(getById(id));
    }
    
    /**
     * A null entity is ignored without checking the access mode.
     */
    public void delete(T entity){
        if(entity != null){
            checkReadOnlyMode();
            ao.delete(entity);
        }
    }
    
    public List<T> findAll(){
        return Arrays.asList(ao.find(getPersistentClass()));
    }
    
    /**
     * The find and the bulk delete run inside one transaction callback. The callback's return
     * value is not used, so it returns null.
     */
    public void delete(final String where, final Object... params){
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
    
    protected abstract Class<T> getPersistentClass();
    
    @Transactional
    public void update(T entity) {
    	checkReadOnlyMode();
        entity.save();
    }
    
}
