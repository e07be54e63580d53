/*
 * Maps stylesheets between the Stylesheet model and StylesheetEntity rows through StylesheetDao.
 * Saving with id 0 creates a row and stamps its creation date; any other id loads that row and
 * stamps its update date. Name, description and CSS are then copied, the row is saved, and the
 * generated id is written back to the model. Unknown ids read as null.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;

import hu.evbeno.plugin.confluence.contentexporter.dao.StylesheetRepository;
import hu.evbeno.plugin.confluence.contentexporter.entity.StylesheetEntity;
import hu.evbeno.plugin.confluence.contentexporter.model.Stylesheet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StylesheetRepositoryImpl extends AbstractRepositoryImpl<Stylesheet> implements
        StylesheetRepository {

    private StylesheetDao stylesheetDao;

    public StylesheetRepositoryImpl(AccessModeService accessModeService, StylesheetDao stylesheetDao) {
    	super(accessModeService);
        this.stylesheetDao = stylesheetDao;
    }
    
    @Override
    public Stylesheet getById(long id) {
        return toStylesheet(stylesheetDao.getById(id));
    }

    @Override
    public List<Stylesheet> findAll() {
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
        // 0 marks a stylesheet that has never been saved. For example, a new model with id 0 gets
        // a new row and afterwards carries that row's ID, so a second save updates the row instead
        // of creating one.
        long id = stylesheet.getId();
        if (id != 0L) {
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
        stylesheet.setId(entity.getID());
        return stylesheet;
    }

    @Override
    @Transactional
    public void delete(Stylesheet entity) {
        // Delegates to the DAO's id-based delete, which runs the read-only guard and ignores an id
        // with no row.
        stylesheetDao.delete(entity.getId());
    }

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

    /**
     * Replaces the DAO given in the constructor for all later calls.
     */
    public void setStylesheetDao(StylesheetDao stylesheetDao) {
        this.stylesheetDao = stylesheetDao;
    }
}
