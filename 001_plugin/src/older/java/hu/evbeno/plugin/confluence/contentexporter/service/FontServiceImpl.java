/*
 * Validates and stores uploaded fonts: a font needs a name and at least one file, and every file
 * must have a TTF or OTF extension. All problems are collected into one OperationResult rather
 * than stopping at the first. Only when none were found does each file get a SHA-256 hash of its
 * data and the font get a comma-joined list of its file names. The repository then saves the font,
 * and the saved font becomes the result's data.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import hu.evbeno.plugin.confluence.contentexporter.dao.FontRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.model.Font;
import hu.evbeno.plugin.confluence.contentexporter.model.FontFile;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public class FontServiceImpl implements FontService {

    private static final Set<String> validExtensions = new HashSet<String>() {{
        add("TTF");
        add("OTF");
    }};

    private final FontRepository fontRepository;

    public FontServiceImpl(FontRepository fontRepository) {
        this.fontRepository = fontRepository;
    }

    @Override
    public OperationResult save(Font newFont) {
        OperationResult result = new OperationResult();

        String fontName = newFont.getName();

        if (StringUtils.isEmpty(fontName)) {
            result.addError("name", "error.mandatory", Collections.singletonList("name"));
        }

        if (newFont.getFiles().isEmpty()) {
            result.addError("font", "error.at-least-one-file");
        } else {
            for (FontFile file : newFont.getFiles()) {
                String fileName = file.getFileName();
                // Takes the text after the last dot, so "Arial.Bold.ttf" gives "ttf". A name with
                // no dot makes lastIndexOf return -1, so the whole name is tested, and it is
                // rejected unless it is itself ttf or otf.
                String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
                if (!isValidExtension(extension)) {
                    // The message arguments are the bad extension and the valid set printed as a
                    // bracketed list, in an order the HashSet does not fix.
                    List<Object> messageArguments = Arrays.<Object>asList(extension, validExtensions.toString());
                    result.addError("font", "error.invalid-extension", messageArguments);
                }
            }
        }
        if (result.isSuccess()) {
            StringBuilder fileNames = new StringBuilder();
            Iterator<FontFile> fileIterator = newFont.getFiles().iterator();
            while (fileIterator.hasNext()) {
                FontFile file = fileIterator.next();
                file.setHash(DigestUtils.sha256Hex(file.getFontData()));
                fileNames.append(file.getFileName());
                // Adds the separator only between names, so files a.ttf and b.otf give "a.ttf,
                // b.otf".
                if (fileIterator.hasNext()) {
                    fileNames.append(", ");
                }
            }

            newFont.setFileNames(fileNames.toString());
            Font savedFont = fontRepository.save(newFont);
            result.setData(savedFont);
        }

        return result;
    }

    private boolean isValidExtension(String extension) {
        for (String validExtension : validExtensions) {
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
