/*
 * Maps export profiles to and from ExportProfileDao rows, storing each profile's Formatting as
 * JSON in its entity. Reads go through toModel, which rebuilds the space, ID, name and formatting.
 * Writes go through doSave, which is reached after the read-only check in save. Global profiles
 * are the rows with no space.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.tx.Transactional;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.entity.ExportProfileEntity;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ExportProfileRepositoryImpl extends AbstractRepositoryImpl<ExportProfile>
    implements ExportProfileRepository {

  private static final Logger logger = Logger.getLogger(ExportProfileRepositoryImpl.class);

  private final ExportProfileDao dao;
  private final ObjectMapper objectMapper = new ObjectMapper();

  public ExportProfileRepositoryImpl(ExportProfileDao dao) {
    this.dao = dao;
  }

  @Override
  public ExportProfile getById(long id) {
    // ID -1 is answered with the NO_PROFILE constant without a query; an unknown ID gives null.
    if (id == -1) {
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
   * A null entity gives null; formatting JSON that cannot be parsed is logged and rethrown
   * unchecked, which also aborts findAll, findGlobals and findAllInSpace.
   */
  private ExportProfile toModel(ExportProfileEntity entity) {
    if (entity == null) {
      return null;
    }
    ExportProfile profile = new ExportProfile(entity.getSpace());
    profile.setId((long) entity.getID());
    profile.setName(entity.getName());

    try {
      profile.setFormatting(objectMapper.readValue(entity.getFormatting(), Formatting.class));
    } catch (IOException e) {
      logger.error("Could not convert profile {} to model ", entity, e);
      throw new RuntimeException(e);
    }
    return profile;
  }



  @Override
  @Transactional
  public ExportProfile doSave(ExportProfile profile) {
    Long id = profile.getId();

    ExportProfileEntity entity;

    // ID null or 0 means a new profile; the space is set only here, so saving an existing profile
    // does not change its space.
    if (id == null || id == 0L) {
      entity = dao.create();
      entity.setSpace(profile.getSpace());
    } else {
      entity = dao.getById(id);
    }

    entity.setName(profile.getName());
    try {
      entity.setFormatting(objectMapper.writeValueAsString(profile.getFormatting()));
    } catch (IOException e) {
      logger.error("Could not save profile", e);
      throw new RuntimeException(e);
    }
    // After save the entity has its generated ID, which is copied back so the caller's profile now
    // refers to the stored row.
    entity.save();

    profile.setId((long) entity.getID());

    return profile;
  }

  @Override
  public void delete(ExportProfile profile) {
    // Deletes by ID through the DAO, which does nothing for an unknown ID.
    dao.delete(profile.getId());
  }

  @Override
  public List<ExportProfile> findGlobals() {
    // Rows with a null SPACE column, ordered by NAME.
    List<ExportProfileEntity> entities = dao.filterAndOrder("SPACE is null", "NAME");
    return toModels(entities);
  }

  @Override
  public List<ExportProfile> findAllInSpace(String spaceKey) {
    // A null spaceKey is compared with = and matches no rows, so global profiles must come from
    // findGlobals.
    List<ExportProfileEntity> entities = dao.filterAndOrder("SPACE = ?", "NAME", spaceKey);
    return toModels(entities);
  }

  /**
   * Converts each entity with toModel and keeps the DAO's order.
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
