/*
 * Validates and saves fonts, and passes delete and list calls straight to FontRepository. save
 * collects every validation error into one OperationResult instead of stopping at the first. Only
 * when the result reports success does it stamp each file with a SHA-256 hash of its data, join
 * the file names into one summary string, and save the font. The saved entity is returned as the
 * result's data.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import hu.evbeno.plugin.confluence.contentexporter.dao.FontRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.model.Font;
import hu.evbeno.plugin.confluence.contentexporter.model.FontFile;
import hu.evbeno.plugin.confluence.contentexporter.resource.AppConsts;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public class FontServiceImpl implements FontService {

    public static final String INVALID_EXTENSION = "hu.evbeno.plugin.confluence.contentexporter.invalid-extension";

    private final FontRepository fontRepository;

    public FontServiceImpl(FontRepository fontRepository) {
        this.fontRepository = fontRepository;
    }


    @Override
    public OperationResult save(Font newFont) {
        OperationResult result = new OperationResult();
        // validate
        String fontName = newFont.getName();

        // Null and empty names are rejected; "name" is passed as the message argument.
        if (StringUtils.isEmpty(fontName)) {
            result.addError("name", "hu.evbeno.plugin.confluence.contentexporter.mandatory", Collections.singletonList("name"));
        }
        if (newFont.getFiles().isEmpty()) {
            result.addError("font", "hu.evbeno.plugin.confluence.contentexporter.least-one-file");
        } else {
            for (FontFile file : newFont.getFiles()) {
                String fileName = file.getFileName();
                // The extension is the text after the last dot, so "Sans.Bold.TTF" gives "TTF",
                // and a name with no dot gives the whole name because lastIndexOf returns -1.
                String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
                if (!isValidExtension(extension)) {

                    List<Object> messageArguments = Arrays.asList(extension, AppConsts.VALID_FONT_EXTENSIONS.toString());
                    // One error is recorded per bad file, with the offending extension and the
                    // allowed list as message arguments.
                    result.addError("font", INVALID_EXTENSION, messageArguments);
                }
            }

        }
        if (result.isSuccess()) {
            // set file names
            StringBuilder fileNames = new StringBuilder();
            Iterator<FontFile> fileIterator = newFont.getFiles().iterator();
            while (fileIterator.hasNext()) {
                FontFile file = fileIterator.next();
                // sha256Hex from commons-codec returns the digest of the font bytes as lowercase
                // hexadecimal.
                file.setHash(DigestUtils.sha256Hex(file.getFontData()));
                fileNames.append(file.getFileName());
                // A separator goes only between names, so files a.ttf and b.otf give "a.ttf,
                // b.otf".
                if (fileIterator.hasNext()) {
                    fileNames.append(", ");
                }
            }
            newFont.setFileNames(fileNames.toString());

            result.setData(fontRepository.save(newFont));
        }
        return result;
    }

    /**
     * Compares case-insensitively against AppConsts.VALID_FONT_EXTENSIONS and returns true on the
     * first match.
     */
    private boolean isValidExtension(String extension) {
        for (String validExtension : AppConsts.VALID_FONT_EXTENSIONS) {
            if (validExtension.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void delete(Long id) {
        fontRepository.delete(id);
    }

    @Override
    public List<Font> loadAll() {
        return fontRepository.findAll();
    }


}
