/*
 * Registers fonts with a Flying Saucer ITextRenderer for a PDF export. getFontsList copies font
 * files into the export's temp directory and returns CSS family and file name pairs: the selected
 * custom font under the Arial family, the bundled Source Sans Pro files as Arial when that yields
 * nothing, the bundled extra fonts, then any additional custom fonts under their own CSS names.
 * addFontsToPdf then registers each listed file by absolute path with the renderer's font
 * resolver. Files already present and non-empty are not rewritten. addFonts runs the copy step
 * under a class-wide lock and registers afterwards.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.dao.FontRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.IoUtil;
import hu.evbeno.plugin.confluence.contentexporter.model.Font;
import hu.evbeno.plugin.confluence.contentexporter.model.FontFile;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class PdfFontHandler
{
    private static final Logger logger = Logger.getLogger(PdfWriter.class);

    private static final String FONT_FAMILY_ARIAL = "Arial";
    private static final String FONT_FAMILY_COURIER_NEW = "Courier New";
    private static final String FONT_FAMILY_TIMES_NEW_ROMAN = "Times New Roman";

    /**
     * Pairs of CSS family name and bundled resource file name, built by the instance initializer
     * below. These are copied and registered on every export, whatever font is selected.
     */
    private final List<FontName> DEFAULT_EXTRA_FONTS;
    {
        final String[][] fonts =
                {
                        {FONT_FAMILY_COURIER_NEW, "Cousine-Bold.ttf"},
                        {FONT_FAMILY_COURIER_NEW, "Cousine-BoldItalic.ttf"},
                        {FONT_FAMILY_COURIER_NEW, "Cousine-Italic.ttf"},
                        {FONT_FAMILY_COURIER_NEW, "Cousine-Regular.ttf"},
                        {FONT_FAMILY_TIMES_NEW_ROMAN, "Tinos-Bold.ttf"},
                        {FONT_FAMILY_TIMES_NEW_ROMAN, "Tinos-BoldItalic.ttf"},
                        {FONT_FAMILY_TIMES_NEW_ROMAN, "Tinos-Italic.ttf"},
                        {FONT_FAMILY_TIMES_NEW_ROMAN, "Tinos-Regular.ttf"},
                        {"Atlassian Icons", "Atlassian-icons.ttf"},
                        {"Symbol", "SymbolNeu.ttf"}
                };
        DEFAULT_EXTRA_FONTS = generateFontNames(fonts);
    }

    /**
     * Fallback files registered as the Arial family, used only when the selected custom font
     * contributes no entries.
     */
    private final List<FontName> DEFAULT_ARIAL_FONTS;
    {
        final String[][] fonts = {
                {FONT_FAMILY_ARIAL,"SourceSansPro-Bold.ttf"},
                {FONT_FAMILY_ARIAL,"SourceSansPro-BoldIt.ttf"},
                {FONT_FAMILY_ARIAL,"SourceSansPro-It.ttf"},
                {FONT_FAMILY_ARIAL,"SourceSansPro-Regular.ttf"} };
        DEFAULT_ARIAL_FONTS = generateFontNames(fonts);
    }

    private final FontRepository fontRepository;
    private final ExportContext exportContext;

    public PdfFontHandler(FontRepository fontRepository, ExportContext exportContext) {
        this.fontRepository = fontRepository;
        this.exportContext = exportContext;
    }

    /**
     * @return true if no error occurred
     */
    public boolean addFonts(ITextRenderer renderer, Formatting formatting) {
        List<FontName> fontsList;
        // Every export makes its own handler, so the copy into the shared temp directory is
        // serialized on the class.
        synchronized (PdfFontHandler.class) {
            fontsList = getFontsList(formatting);
        }
        // Registration runs outside the lock, since the listed files are already on disk by now.
        return addFontsToPdf(renderer, fontsList);
    }

    /**
     * Synchronized on this handler because it writes and touches files in the export temp
     * directory. addFonts also holds a lock on the class, which serializes separate handlers.
     */
    synchronized List<FontName> getFontsList(Formatting formatting) {
        // List order is registration order: the primary font comes first, then the extra fonts,
        // then the additional ones.
        List<FontName> fontsList = new ArrayList<FontName>();

        // 1. Copy primary font into the temp directory
        if (formatting.getSelectedFont() != null) {
            fontsList.addAll(copyCustomFont(formatting.getSelectedFont(), PdfFontHandler.FONT_FAMILY_ARIAL));
        }

        // 1.1 If primary font is not set copy default Arial
        if (fontsList.size() == 0) {
            fontsList.addAll(copyDefaultFonts(DEFAULT_ARIAL_FONTS));
        }

        // 2. Copy default fonts into the temp directory
        fontsList.addAll(copyDefaultFonts(DEFAULT_EXTRA_FONTS));

        // 3. Copy additional fonts into the temp directory
        if (formatting.getAdditionalFonts() != null) {
            Long[] additionalFonts = formatting.getAdditionalFonts();
            for (long id : additionalFonts) {
                // Passing null makes copyCustomFont fall back to the font's own CSS name.
                fontsList.addAll(copyCustomFont(id, null));
            }
        }

        return fontsList;
    }

    /**
     * Looks the font up by id and, for each attached file, writes its bytes to a hash-prefixed
     * path in the temp directory when that file is missing or empty. Otherwise it refreshes the
     * file's modification time. It returns one entry per file that is available, and an empty list
     * for an unknown font or a font without files.
     */
    private List<FontName> copyCustomFont(Long fontId, String cssName) {

        List<FontName> result = new ArrayList<FontName>();

        Font font = fontRepository.getById(fontId);

        if (font == null) {
            logger.info("Selected font (id: {}) does not exist", fontId);
            return result;
        }

        List<FontFile> files = font.getFiles();

        if (files.isEmpty()) {
            logger.info("Selected font (id: {}) has no attached file", fontId);
            return result;
        }

        for (FontFile file : files) {
            //check if file needs to be copied
            File fontFile = openFile(file);

            //if no css name was passed, use the font's own css name
            cssName = cssName == null ? font.getCssName() : cssName;

            if (StringUtils.isEmpty(cssName)) {
                logger.debug("No valid cssName found (font: {}).", font.getName());
                continue;
            }

            FontName customFontListElement = new FontName(cssName, fontFile.getName());

            // A zero-length file counts as missing, so a partly written earlier copy is
            // overwritten rather than registered.
            if (!fontFile.exists() || fontFile.length() == 0) {

                //write file to temp dir
                byte[] content = file.getFontData();

                try {
                    IoUtil.copy(new ByteArrayInputStream(content), fontFile);
                } catch (IOException e) {
                    logger.error("Could not copy the file: {}", file.getFileName(), e);
                    continue;
                }
            } else {
                // update its lastModified time
                if (!fontFile.setLastModified(System.currentTimeMillis())) {
                    logger.error("Could not update last modified time for font file: {}", fontFile.getAbsolutePath());
                }
            }

            result.add(customFontListElement);
        }
        return result;
    }

    private File openFile(FontFile fontFile) {
        // The hash prefix keeps fonts whose files share a name apart, e.g. hash ab12 and file
        // Regular.ttf give ab12_Regular.ttf.
        final String fileName = fontFile.getHash() + "_" + fontFile.getFileName();
        return new File(exportContext.getTempDirectory(), fileName);
    }

    private boolean addFontsToPdf(ITextRenderer renderer, List<FontName> fontsList)
    {
        ITextFontResolver fontResolver = renderer.getFontResolver();

        for (FontName font : fontsList)
        {
            String fontFamilyOverrideName = font.getCssName();
            String fontFilename = font.getFileName();

            // Rebuilds the same temp-directory path that openFile and copyDefaultFonts wrote to,
            // from the file name alone.
            String path = new java.io.File(exportContext.getTempDirectory(), fontFilename).getAbsolutePath();

            try
            {
                // Identity-H is the Unicode horizontal encoding, and true embeds the font in the
                // PDF, so any character of the font can be rendered.
                fontResolver.addFont(path , fontFamilyOverrideName, "Identity-H", true, null);
            }
            catch (Exception e)
            {
                logger.error("Can't load font!" ,e);
                // The first failure stops the loop. Fonts registered before it stay registered,
                // and later ones are not added.
                return false;
            }
        }
        return true;
    }

    private List<FontName> copyDefaultFonts(List<FontName> fonts)
    {
        List<FontName> result = new ArrayList<FontName>();

        ResourceLoader resourceLoader = exportContext.getResourceLoader();
        File tempDirectory = exportContext.getTempDirectory();

        for (FontName font : fonts) {
            String fontFilename = font.getFileName();
            try {
                File fontFile = new File(tempDirectory, fontFilename);
                // Bundled fonts keep their plain file names, so a copy left by an earlier export
                // in the same temp directory is reused.
                if (!fontFile.exists() || fontFile.length() == 0) {
                    // copy if not exists
                    InputStream is = resourceLoader.resolveFont(fontFilename);
                    IoUtil.copy(is, fontFile);
                }
                result.add(font);
            }
            catch (IOException e) {
                e.printStackTrace();
                logger.error("Could not open fontFile: {}", fontFilename, e);
            }
        }
        return result;
    }

    /**
     * Each row holds the CSS family name at index 0 and the file name at index 1. Any further
     * elements are ignored.
     */
    private List<FontName> generateFontNames(String[][] fontNameArray) {
        List<FontName> result = new ArrayList<FontName>();
        for (String[] aFontArray : fontNameArray) {
            result.add(new FontName(aFontArray[0], aFontArray[1]));
        }
        return result;
    }


    /**
     * Holds the CSS family name to register a file under, and the file name relative to the
     * export's temp directory.
     */
    class FontName {
        String cssName;
        String fileName;

        FontName(String cssName,String fileName) {
            this.cssName = cssName;
            this.fileName = fileName;
        }

        String getCssName() {
            return cssName;
        }

        String getFileName() {
            return fileName;
        }
    }
}
