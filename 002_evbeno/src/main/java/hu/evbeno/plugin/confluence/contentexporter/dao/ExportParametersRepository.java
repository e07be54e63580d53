package hu.evbeno.plugin.confluence.contentexporter.dao;

import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;

public interface ExportParametersRepository extends Repository<ExportParameters> {

	/**
	 * Looks up by numeric page id and the current user's key, so stored parameters are tied to a user.
	 */
	public ExportParameters loadLastExportParameters(long pageId);

}
