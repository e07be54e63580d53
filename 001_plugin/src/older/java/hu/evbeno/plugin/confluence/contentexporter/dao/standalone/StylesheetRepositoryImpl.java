/*
 * Stores Stylesheet models through a StylesheetDao of persisted StylesheetEntity objects,
 * converting in both directions. Reads map each entity to a new model. A save either updates an
 * existing entity or creates a new one, copies name, description and CSS, persists it and writes
 * the entity's ID back into the model. Saves and deletes run in ActiveObjects transactions.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.tx.Transactional;

import hu.evbeno.plugin.confluence.contentexporter.dao.StylesheetRepository;
import hu.evbeno.plugin.confluence.contentexporter.entity.StylesheetEntity;
import hu.evbeno.plugin.confluence.contentexporter.model.Stylesheet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StylesheetRepositoryImpl extends AbstractRepositoryImpl<Stylesheet> implements StylesheetRepository {


    private StylesheetDao stylesheetDao;

    public StylesheetRepositoryImpl(StylesheetDao stylesheetDao) {
        this.stylesheetDao = stylesheetDao;
    }

    @Override
    public Stylesheet getById(long id) {
        // A null entity becomes a null model through toStylesheet.
        return toStylesheet(stylesheetDao.getById(id));
    }

    @Override
    public List<Stylesheet> findAll() {

        // The result keeps the DAO's order, and each entity becomes a fresh model.
        List<StylesheetEntity> entities = stylesheetDao.findAll();
        List<Stylesheet> result = new ArrayList<>();

        for (StylesheetEntity entity : entities) {
            result.add(toStylesheet(entity));
        }

        return result;
    }


    @Override
    @Transactional
    public Stylesheet doSave(Stylesheet stylesheet) {
        StylesheetEntity entity;
        long id = stylesheet.getId();
        // An id of 0 marks a stylesheet that was never saved: it gets a newly created entity with
        // a created date, and afterwards that entity's ID. Any other id loads the existing entity
        // and sets only its updated date.
        if (id != 0) {
            entity = stylesheetDao.getById(id);
            entity.setUpdatedDate(new Date());
        } else {
            entity = stylesheetDao.create();
            entity.setCreatedDate(new Date());
        }

        entity.setName(stylesheet.getName());
        entity.setDescription(stylesheet.getDescription());
        entity.setCss(stylesheet.getCss());

        entity.save();


        // The caller's model is changed in place and returned, so after a first save it carries
        // its generated id.
        stylesheet.setId(entity.getID());

        return stylesheet;
    }

    @Override
    @Transactional
    public void delete(Stylesheet stylesheet) {
        stylesheetDao.delete(stylesheet.getId());
    }

    /**
     * Only id, name, description and CSS are copied; the entity's dates are not carried into the
     * model.
     */
    private Stylesheet toStylesheet(StylesheetEntity entity) {
        Stylesheet result = null;

        if (entity != null) {
            result = new Stylesheet();
            result.setId(entity.getID());
            result.setName(entity.getName());
            result.setDescription(entity.getDescription());
            result.setCss(entity.getCss());
        }

        return result;
    }

    public void setStylesheetDao(StylesheetDao stylesheetDao) {
        this.stylesheetDao = stylesheetDao;
    }
}
