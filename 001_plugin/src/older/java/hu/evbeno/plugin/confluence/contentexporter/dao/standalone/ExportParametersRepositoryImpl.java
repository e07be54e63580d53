/*
 * Keeps the last export parameters for each content item and user as JSON in ContentExportEntity
 * rows. Saving looks up the newest row for the root content ID and the current user's key through
 * ContentExportDao.last, then reuses or creates that row and overwrites its fields. Loading reads
 * the same row back and parses the JSON. Lookup by ID, listing and deleting throw
 * NotImplementedException.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportParametersRepository;
import hu.evbeno.plugin.confluence.contentexporter.entity.ContentExportEntity;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

public class ExportParametersRepositoryImpl extends AbstractRepositoryImpl<ExportParameters>
        implements ExportParametersRepository {

    private static final Logger logger = Logger.getLogger(ExportParametersRepositoryImpl.class);

    private ContentExportDao contentExportDao;

    private final ObjectMapper om = new ObjectMapper();


    public ExportParametersRepositoryImpl(ContentExportDao contentExportDao) {
        this.contentExportDao = contentExportDao;
    }

    @Override
    @Transactional
    public ExportParameters doSave(ExportParameters exportParameters) {
        // A null user key stands for an unauthenticated call and is stored as null, which matches
        // the IS NULL lookup in last.
        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
        String userKey = confluenceUser != null? confluenceUser.getKey().getStringValue() : null;

        // Reusing the newest row keeps one row per content and user pair instead of one per
        // export; when no row exists, create adds one after the read-only check.
        ContentExportEntity contentExportEntity = contentExportDao.last(exportParameters.getRootContentId(), userKey);

        if(contentExportEntity == null) {
            contentExportEntity = contentExportDao.create();
        }

        contentExportEntity.setContentId(exportParameters.getRootContentId());
        // Every row saved here gets the fixed name LAST and the current time.
        contentExportEntity.setName("LAST");
        contentExportEntity.setUserKey(userKey);
        contentExportEntity.setExportTime(new Date());

        // If serialization fails, the error is logged and the row is still updated with the other
        // fields, keeping any parameters it held before.
        try {
            contentExportEntity.setExportParameters(new ObjectMapper().writeValueAsString(exportParameters));
        } catch (JsonProcessingException e) {
            logger.error("could not parse export parameters: {}", exportParameters, e);
        }

        // update checks read-only mode again and writes the row.
        contentExportDao.update(contentExportEntity);

        // The argument is returned unchanged.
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
        // Reads the row matching the current user's key, or the row without a user key when no
        // user is authenticated; returns null when there is none or its JSON cannot be parsed.
        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();
        ContentExportEntity lastExport = contentExportDao.last(pageId, confluenceUser != null ? confluenceUser.getKey().getStringValue() : null);

        if(lastExport == null) {
            return null;
        }

        try {
            // Parses with the shared ObjectMapper; a parse failure is logged and falls through to
            // the null return.
            return om.readValue(lastExport.getExportParameters(), ExportParameters.class);
        } catch (IOException e) {
            logger.error("Could not parse export parameters: {}", lastExport.getExportParameters(), e);
        }

        return null;
    }
}
