/*
 * Declares a storage contract for ExportParameters values: one save operation returning an
 * ExportParameters, and one lookup keyed by a long user id.
 */
package hu.evbeno.plugin.confluence.contentexporter.cloud.repository;

import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;

public interface ExportParametersRepository {
    ExportParameters save(ExportParameters exportParameters);
    ExportParameters loadLastExportParameters(long userId);
}
