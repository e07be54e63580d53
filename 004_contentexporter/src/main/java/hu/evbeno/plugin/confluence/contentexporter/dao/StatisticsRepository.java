package hu.evbeno.plugin.confluence.contentexporter.dao;

import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;

/**
 * The interface Statistics repository.
 */
public interface StatisticsRepository extends Repository<Statistics> {
}
