/*
 * Base for repositories whose save rejects the call while read-only mode is on, throwing
 * EntityPersistenceException that names the entity's class. Otherwise save delegates to the
 * subclass's doSave. Only save is guarded here; each subclass handles the other Repository methods
 * itself.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;

import hu.evbeno.plugin.confluence.contentexporter.dao.EntityPersistenceException;
import hu.evbeno.plugin.confluence.contentexporter.dao.Repository;

public abstract class AbstractRepositoryImpl<T> implements Repository<T>{
    
	private AccessModeService accessModeService;
	
	protected AbstractRepositoryImpl(AccessModeService accessModeService){
		this.accessModeService = accessModeService;
	}
	
    protected abstract T doSave(T t);
    
    @Override
    public T save(T t) {
    	checkReadOnlyMode(t);
    	return doSave(t);
    }

	private void checkReadOnlyMode(T t) {
		if(accessModeService.isReadOnlyAccessModeEnabled()) {
			throw new EntityPersistenceException(
					String.format("Save operation was called on entity %s while Read-only mode was enabled!",
							t.getClass()));
		}
	}
    
}
