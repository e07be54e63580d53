/*
 * Base for repositories in which save first asks the access-mode service and throws
 * EntityPersistenceException in read-only mode, then hands the object to the subclass's doSave.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import hu.evbeno.plugin.confluence.contentexporter.dao.EntityPersistenceException;
import hu.evbeno.plugin.confluence.contentexporter.dao.Repository;
import hu.evbeno.plugin.util.AccessModeService;

public abstract class AbstractRepositoryImpl<T> implements Repository<T> {

    private AccessModeService accessModeService = new AccessModeService();

    /**
     * Called only from save, after the read-only check has passed.
     */
    protected abstract T doSave(T t);

    @Override
    public T save(T t) {

        checkReadOnlyMode(t);

        return doSave(t);
    }

    private void checkReadOnlyMode(T t) {
        if(accessModeService.isReadOnlyAccessModeEnabled()) {
            throw new EntityPersistenceException("save operation was called on entity " + t.getClass() +
                " while Read only mode was enabled!");
        }
    }
}
