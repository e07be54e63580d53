/*
 * Keeps, per content id and current user, the parameters of the most recent export, stored as JSON
 * in a ContentExportEntity row through ContentExportDao. Saving reuses the newest matching row or
 * creates one, stamps it with the current time and the name "LAST", and updates it. Loading finds
 * the same newest row and parses its JSON back into ExportParameters. Both sides take the user
 * from the request thread, and an anonymous user has a null key. Lookup by id, listing and
 * deletion throw NotImplementedException.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportParametersRepository;
import hu.evbeno.plugin.confluence.contentexporter.entity.ContentExportEntity;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportParametersRepositoryImpl extends AbstractRepositoryImpl<ExportParameters> implements ExportParametersRepository {

    private static final Logger logger = LoggerFactory.getLogger(ExportParametersRepositoryImpl.class);
	
	private ContentExportDao contentExportDao; 
	private final ObjectMapper om = new ObjectMapper();
	
    public ExportParametersRepositoryImpl(AccessModeService accessModeService, ContentExportDao contentExportDao) {
    	super(accessModeService);
        this.contentExportDao = contentExportDao;
    }
    
    @Transactional
	@Override
	public ExportParameters doSave(ExportParameters exportParameters) {
        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
        // Anonymous requests get a null key, which last() matches with IS NULL.
        String userKey = confluenceUser != null ? confluenceUser.getKey().getStringValue() : null;
        
    	// The newest row is reused, so repeated exports update it; a row is created only when none
    	// is found.
    	ContentExportEntity contentExportEntity = contentExportDao.last(exportParameters.getRootContentId(), userKey);
    	if(contentExportEntity == null) {
    		contentExportEntity = contentExportDao.create();
    	}
    	// Content id and user key are set even on a reused row, where they already equal the
    	// lookup values.
    	contentExportEntity.setContentId(exportParameters.getRootContentId());
    	contentExportEntity.setName("LAST");
    	contentExportEntity.setUserKey(userKey);
    	contentExportEntity.setExportTime(new Date());
    	// If serialization fails, the error is logged and the row is still updated with the new
    	// time. It keeps whatever parameters it held before, or none for a newly created row.
    	try {
			contentExportEntity.setExportParameters(new ObjectMapper().writeValueAsString(exportParameters));
		} catch (JsonProcessingException e) {
			logger.error("could not parse export parameters: {}", exportParameters, e);
		}
    	// update runs the DAO's read-only guard again, after the base class already guarded save.
    	contentExportDao.update(contentExportEntity);
		return exportParameters;
	}
    
	@Override
	public ExportParameters getById(long id) {
		throw new NotImplementedException("not yet implemented");
	}

	@Override
	public List<ExportParameters> findAll() {
		throw new NotImplementedException("not yet implemented");
	}

	@Override
	public void delete(ExportParameters entity) {
		throw new NotImplementedException("not yet implemented");
	}

	@Override
	public ExportParameters loadLastExportParameters(long pageId) {
		ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
		String userKey = confluenceUser != null ? confluenceUser.getKey().getStringValue() : null;
		ContentExportEntity lastExport = contentExportDao.last(pageId, userKey);
		if(lastExport == null) {
			return null;
		} else {
			try {
				return om.readValue(lastExport.getExportParameters(), ExportParameters.class);
			} catch (IOException e) {
				logger.error("Could not parse export parameters: {}", lastExport.getExportParameters(), e);
				return null;
			}
		}
	}
}
