/*
 * Maps fonts between the Font model and FontEntity rows, with each font file held in a separate
 * FontFileEntity row linked to its font. getById loads a font with all its file bytes, while
 * findAll returns only the font fields and no files. Saving writes the font row first and then one
 * new file row per model file, storing the bytes Base64-encoded. Deleting removes the file rows
 * before the font row.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;

import hu.evbeno.plugin.confluence.contentexporter.dao.FontRepository;
import hu.evbeno.plugin.confluence.contentexporter.entity.FontEntity;
import hu.evbeno.plugin.confluence.contentexporter.entity.FontFileEntity;
import hu.evbeno.plugin.confluence.contentexporter.exception.CexException;
import hu.evbeno.plugin.confluence.contentexporter.model.Font;
import hu.evbeno.plugin.confluence.contentexporter.model.FontFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.xerces.impl.dv.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontRepositoryImpl extends AbstractRepositoryImpl<Font> implements FontRepository {

    private static final Logger logger = LoggerFactory.getLogger(FontRepositoryImpl.class);
    
    private FontDao fontDao;
    
    public FontRepositoryImpl(AccessModeService accessModeService, FontDao fontDao) {
        super(accessModeService);
        this.fontDao = fontDao;
    }
    
    @Override
    public Font getById(long id) {
        // A missing font is logged and returns null rather than throwing.
        FontEntity fontEntity = fontDao.getById(id);
        if(fontEntity == null){
            logger.error("Font does not exist in DB (id={})", id);
            return null;
        }
        
        Font font = toModel(fontEntity);
        try {
            // Any file read error aborts the whole load with a CexException naming the font.
            for (FontFileEntity fileEntity : fontEntity.getFiles()) {
                FontFile file = toModel(fileEntity);
                font.addFile(file);
            }
        } catch (IOException e) {
            throw new CexException(String.format("Could not load file for font: %s", font.getName()), e);
        }
        return font;
    }

    /**
     * Reads the bytes from the content stream when present; otherwise it decodes the Base64
     * fontData column, which is the form doSave writes.
     */
    private FontFile toModel(FontFileEntity fileEntity) throws IOException {
        FontFile file = new FontFile();
        file.setFileName(fileEntity.getFileName());
        if(fileEntity.getContent() == null){
            file.setFontData(Base64.decode(fileEntity.getFontData()));
        } else {
            file.setFontData(IOUtils.toByteArray(fileEntity.getContent()));
        }
        file.setHash(fileEntity.getHash());
        return file;
    }

    @Override
    public List<Font> findAll() {
        // Fonts returned here carry no files; getById is needed to get the bytes.
        List<FontEntity> entities = fontDao.findAll();
        List<Font> result = new ArrayList<>();
        for (FontEntity entity : entities) {
            result.add(toModel(entity));
        }
        return result;
    }

    @Override
    public Font doSave(Font font) {
        FontEntity fontEntity;
        Long id = font.getId();
        // Both null and 0 mean a new font row.
        if(id == null || id == 0){
            fontEntity = fontDao.create();
        } else {
            fontEntity = fontDao.getById(id);
            // Files in the model replace the stored file rows; a model without files keeps them.
            if(!font.getFiles().isEmpty()) {
                for (FontFileEntity fileEntity : fontEntity.getFiles()) {
                    fontDao.deleteFontFileEntity(fileEntity);
                }
            }
        }
        fontEntity.setName(font.getName());
        fontEntity.setCssName(font.getCssName());
        fontEntity.setFileNames(font.getFileNames());
        // The font row is saved before any file rows are created, so each file can be linked to
        // it.
        fontEntity.save();
        
        // Each file becomes a new FontFileEntity row. Existing file rows were removed above.
        for (FontFile file : font.getFiles()) {
            FontFileEntity fileEntity = fontDao.createFontFileEntity();
            fileEntity.setFileName(file.getFileName());
            fileEntity.setFontData(Base64.encode(file.getFontData()));
            fileEntity.setFont(fontEntity);
            fileEntity.setHash(file.getHash());
            fileEntity.save();
        }
        
        // Copying the generated id back means the next save of this model updates this row instead
        // of creating another.
        font.setId((long) fontEntity.getID());
        return font;
    }

    @Override
    public void delete(Font entity) {
    	// File rows are deleted first, then the font row.
    	FontEntity fontEntity = fontDao.getById(entity.getId());
        for (FontFileEntity fileEntity : fontEntity.getFiles()) {
            fontDao.deleteFontFileEntity(fileEntity);
        }
        fontDao.delete(fontEntity);
    }

    private Font toModel(FontEntity entity) {
		Font font = null;
    	if(entity != null) {
    		font = new Font();
    		font.setId((long)entity.getID());
    		font.setName(entity.getName());
    		font.setCssName(entity.getCssName());
    		font.setFileNames(entity.getFileNames());
    	}
		return font;
	}

	@Override
	public void delete(Long id) {
		// Performs the same cleanup as delete(Font), looking the font up directly by id.
		FontEntity entity = fontDao.getById(id);
		
		for (FontFileEntity fileEntity : entity.getFiles()) {
			fontDao.deleteFontFileEntity(fileEntity);
		}
		fontDao.delete(entity);
	}
}
