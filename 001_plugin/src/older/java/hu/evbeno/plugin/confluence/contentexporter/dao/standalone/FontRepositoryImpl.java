/*
 * Maps fonts and their files between the model and FontEntity and FontFileEntity rows through
 * FontDao. getById builds the font and loads each file's bytes, while findAll returns fonts
 * without their files. Saving writes the font row first, then one file row per model file, each
 * linked to the font and holding its data as Base64 text. Deleting removes the file rows before
 * the font row.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.dao.FontRepository;
import hu.evbeno.plugin.confluence.contentexporter.entity.FontEntity;
import hu.evbeno.plugin.confluence.contentexporter.entity.FontFileEntity;
import hu.evbeno.plugin.confluence.contentexporter.model.Font;
import hu.evbeno.plugin.confluence.contentexporter.model.FontFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.xerces.impl.dv.util.Base64;

public class FontRepositoryImpl extends AbstractRepositoryImpl<Font> implements FontRepository {

  private static final Logger logger = Logger.getLogger(FontRepositoryImpl.class);

  private FontDao fontDao;
  
  /**
   * Instantiates a new font repository.
   *
   * @param fontDao the font dao
   */
  public FontRepositoryImpl(FontDao fontDao) {
    this.fontDao = fontDao;
  }

  @Override
  public Font getById(long id) {
    FontEntity fontEntity = fontDao.getById(id);
    
    // A missing row is logged and gives null.
    if(fontEntity == null) {
      logger.error("Font does not exist in DB (id={})", id);
      return null;
    }

    Font font = toModel(fontEntity);
    try {
      // Reading any file can fail; the IOException is rethrown unchecked with the font's name, so
      // no partly loaded font is returned.
      for (FontFileEntity fileEntity : fontEntity.getFiles()) {
        FontFile file = toModel(fileEntity);
        font.addFile(file);
      }
      return font;
    } catch (IOException e) {
      throw new RuntimeException("Could not load file for font: " + font.getName(), e);
    }
  }

  
  /**
   * Rows without a content stream hold Base64 text in fontData, which is decoded; otherwise the
   * stream is read fully into bytes. The rows written by doSave take the first path.
   */
  private FontFile toModel(FontFileEntity fileEntity) throws IOException {
    FontFile file = new FontFile();
    file.setFileName(fileEntity.getFileName());
    if(fileEntity.getContent() == null) {
      file.setFontData(Base64.decode(fileEntity.getFontData()));
    } else {
      file.setFontData(IOUtils.toByteArray(fileEntity.getContent()));
    }
    file.setHash(fileEntity.getHash());
    return file;
  }

  @Override
  public List<Font> findAll() {
    List<FontEntity> entities = fontDao.findAll();
    List<Font> result = new ArrayList<>();

    // Only the font's own fields are mapped here and no file rows are read, so callers that need
    // font data use getById.
    for (FontEntity entity : entities) {
      result.add(toModel(entity));
    }

    return result;
  }

  @Override
  public Font doSave(Font font) {
    FontEntity fontEntity;
    Long id = font.getId();
    // ID null or 0 means a new font row.
    if(id == null || id == 0) {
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

    // The font row is saved before the file rows are created, so that each file row can be linked
    // to it.
    fontEntity.save();
    for (FontFile file : font.getFiles()) {
      FontFileEntity fileEntity = fontDao.createFontFileEntity();
      fileEntity.setFileName(file.getFileName());
      fileEntity.setFontData(Base64.encode(file.getFontData()));
      fileEntity.setFont(fontEntity);
      fileEntity.setHash(file.getHash());
      fileEntity.save();
    }

    // Copies the row's ID back so the caller's model refers to the stored font.
    font.setId((long) fontEntity.getID());

    return font;
  }

  @Override
  public void delete(Font entity) {
    FontEntity fontEntity = fontDao.getById(entity.getId());
    // File rows refer to the font, so they are deleted before the font row.
    for (FontFileEntity fileEntity : fontEntity.getFiles()) {
      fontDao.deleteFontFileEntity(fileEntity);
    }
    fontDao.delete(fontEntity);
  }

  private Font toModel(FontEntity entity) {
    Font font = null;

    if (entity != null) {
      font = new Font();
      font.setId((long) entity.getID());
      font.setName(entity.getName());
      font.setCssName(entity.getCssName());
      font.setFileNames(entity.getFileNames());
    }

    return font;
  }
  
  @Override
  public void delete(Long id) {
    // Same order as delete(Font): the file rows go first, then the font row, here looked up by ID.
    FontEntity entity = fontDao.getById(id);
    for (FontFileEntity fileEntity : entity.getFiles()) {
      fontDao.deleteFontFileEntity(fileEntity);
    }
    fontDao.delete(entity);

  }
}
