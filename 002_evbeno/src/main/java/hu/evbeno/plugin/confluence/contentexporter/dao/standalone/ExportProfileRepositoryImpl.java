/*
 * Maps export profiles between the ExportProfile model and ExportProfileEntity rows, keeping the
 * profile's Formatting as a JSON string column. Reads go through ExportProfileDao, and toModel
 * converts each row. Saving creates a row for a new profile or loads the existing one, writes the
 * name and formatting, and copies the generated id back into the model. Global profiles are the
 * rows with no space and space profiles are those with a matching space key, both sorted by name.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.entity.ExportProfileEntity;
import hu.evbeno.plugin.confluence.contentexporter.exception.CexException;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ExportProfileRepositoryImpl extends AbstractRepositoryImpl<ExportProfile> implements ExportProfileRepository {

    private final ExportProfileDao dao;
    private final ObjectMapper objectMapper = new ObjectMapper();
    
    public ExportProfileRepositoryImpl(AccessModeService accessModeService, ExportProfileDao dao) {
    	super(accessModeService);
        this.dao = dao;
    }
    
    @Override
    public ExportProfile getById(long id) {
        // -1 is reserved for "no profile": it returns the shared NO_PROFILE constant without a
        // database query.
        if(id == -1L){
            return ExportProfile.NO_PROFILE;
        }
        return toModel(dao.getById(id));
    }

    @Override
    public List<ExportProfile> findAll() {
        List<ExportProfileEntity> entities = dao.findAll();
        return toModels(entities);
    }

    /**
     * A null entity gives null, so getById of an unknown id returns null. Formatting JSON that
     * cannot be parsed throws CexException naming the profile.
     */
    private ExportProfile toModel(ExportProfileEntity entity) {
        if(entity == null){
            return null;
        }
        ExportProfile profile = new ExportProfile(entity.getSpace());
        profile.setId((long) entity.getID());
        profile.setName(entity.getName());
        
        try {
            profile.setFormatting(objectMapper.readValue(entity.getFormatting(), Formatting.class));
        } catch (IOException e) {
            String message = String.format("Could not convert profile %s to model ", entity.getName());
            throw new CexException(message, e);
        }
        return profile;
    }

    @Override
    @Transactional
    public ExportProfile doSave(ExportProfile profile) {
    	ExportProfileEntity entity;
        Long id = profile.getId();
        // Both null and 0 mean a new profile. The space is set only at creation, so saving an
        // existing profile never moves it to another space.
        if(id == null || id==0){
            entity = dao.create();
            entity.setSpace(profile.getSpace());
        } else {
            entity = dao.getById(id);
        }
        entity.setName(profile.getName());
        
        try {
            entity.setFormatting(objectMapper.writeValueAsString(profile.getFormatting()));
        } catch (IOException e) {
            throw new CexException("Could not save profile", e);
        }
        entity.save();
        // After save the row has its generated ID. Writing it back means the next save of this
        // model takes the update branch.
        profile.setId((long) entity.getID());
        return profile;
    }

    @Override
    public void delete(ExportProfile profile) {
        // Goes through the DAO's id-based delete, so an unknown id deletes nothing.
        dao.delete(profile.getId());
    }

    @Override
    public List<ExportProfile> findGlobals() {
        // There are no parameters here because a null comparison needs IS NULL rather than a bound
        // value.
        List<ExportProfileEntity> entities = dao.filterAndOrder("SPACE is null", "NAME");
        return toModels(entities);
    }

    @Override
    public List<ExportProfile> findAllInSpace(String spaceKey) {
        List<ExportProfileEntity> entities = dao.filterAndOrder("SPACE = ?", "NAME", spaceKey);
        return toModels(entities);
    }

    /**
     * Keeps the order of the input list. One row with unreadable formatting JSON aborts the whole
     * conversion through toModel's exception.
     */
    private List<ExportProfile> toModels(List<ExportProfileEntity> entities) {
        List<ExportProfile> profiles = new ArrayList<>();
        for (ExportProfileEntity entity : entities) {
            ExportProfile profile = toModel(entity);
            profiles.add(profile);
        }
        return profiles;
    }
}
