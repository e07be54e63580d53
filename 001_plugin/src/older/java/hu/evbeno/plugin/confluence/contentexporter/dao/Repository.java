/*
 * Basic persistence contract shared by the repositories: lookup by ID, list all, save returning
 * the stored object, delete.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao;

import java.util.List;

public interface Repository<T> {

    T getById(long id);

    List<T> findAll();

    T save(T t);

    void delete(T t);
}
