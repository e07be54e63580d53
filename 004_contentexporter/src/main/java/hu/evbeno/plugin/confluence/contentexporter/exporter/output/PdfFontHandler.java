/*
 * Registers fonts with a Flying Saucer ITextRenderer so that exported PDFs can use them.
 * getFontsList builds an ordered list of FontName pairs (CSS family, file name). Along the way it
 * copies each font file into the export context's temp directory unless a non-empty copy is
 * already there. The body font comes first: a repository font mapped onto the LiberationSans
 * family, or the bundled Liberation fonts. The bundled extra fonts follow, then any additional
 * repository fonts under their own CSS names. addFontsToPdf resolves each file name against that
 * same temp directory, so the files must be copied before the renderer is given their paths.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class PdfFontHandler {

    private static final Logger logger = LoggerFactory.getLogger(PdfFontHandler.class);

    private static final String FONT_FAMILY_COURIER_NEW = "Courier New";
    private static final String FONT_FAMILY_TIMES_NEW_ROMAN = "Times New Roman";
    /**
     * A selected custom font is registered under this family, so it takes the place of the bundled
     * Liberation body font.
     */
    private static final String FONT_FAMILY_LIBERATION_SANS = "LiberationSans";

    //For icons and other
    private static final List<FontName> DEFAULT_EXTRA_FONTS = generateFontNames(new String[][]{
        {FONT_FAMILY_COURIER_NEW, "Cousine-Bold.ttf"},
        {FONT_FAMILY_COURIER_NEW, "Cousine-BoldItalic.ttf"},
        {FONT_FAMILY_COURIER_NEW, "Cousine-Italic.ttf"},
        {FONT_FAMILY_COURIER_NEW, "Cousine-Regular.ttf"},
        {FONT_FAMILY_TIMES_NEW_ROMAN, "Tinos-Bold.ttf"},
        {FONT_FAMILY_TIMES_NEW_ROMAN, "Tinos-BoldItalic.ttf"},
        {FONT_FAMILY_TIMES_NEW_ROMAN, "Tinos-Italic.ttf"},
        {FONT_FAMILY_TIMES_NEW_ROMAN, "Tinos-Regular.ttf"},
        {"Atlassian Icons", "Atlassian-icons.ttf"},
        {"Symbol", "SymbolNeu.ttf"}});

    private static final List<FontName> DEFAULT_LIBERATION_FONTS = generateFontNames(new String[][]{
        {FONT_FAMILY_LIBERATION_SANS, "LiberationSans-Regular.ttf"},
        {FONT_FAMILY_LIBERATION_SANS, "LiberationSans-Bold.ttf"},
        {FONT_FAMILY_LIBERATION_SANS, "LiberationSans-BoldItalic.ttf"},
        {FONT_FAMILY_LIBERATION_SANS, "LiberationSans-Italic.ttf"}
    });

    private final FontRepository fontRepository;
    private final ExportContext exportContext;

    public PdfFontHandler(FontRepository fontRepository, ExportContext exportContext) {
        this.fontRepository = fontRepository;
        this.exportContext = exportContext;
    }

    /**
     * Each inner array is read as {CSS family, file name}. Entries beyond the second are ignored,
     * and a row shorter than two throws.
     */
    private static List<FontName> generateFontNames(String[][] fontNameArray) {
        List<FontName> result = new ArrayList<>();
        for(String[] aFontArray : fontNameArray){
            result.add(new FontName(aFontArray[0], aFontArray[1]));
        }
        return result;
    }

    public boolean addFonts(ITextRenderer renderer, Formatting formatting){
        List<FontName> fontsList;
        // Every export makes its own handler, so the copy into the shared temp directory is
        // serialized on the class.
        synchronized (PdfFontHandler.class) {
            fontsList = getFontsList(formatting);
        }

        return addFontsToPdf(renderer, fontsList);
    }

    /**
     * addFonts calls this under a lock on the class, so the exists-then-copy checks on the shared
     * temp directory are not interleaved between exports. The order matters: body font first,
     * then the extra fonts, then the additional fonts.
     */
    synchronized List<FontName> getFontsList(Formatting formatting) {
        List<FontName> fontsList = new ArrayList<>();

        if(formatting.getSelectedFont() != null){
            fontsList.addAll(copyCustomFont(formatting.getSelectedFont(), FONT_FAMILY_LIBERATION_SANS));
        }

        // This also covers a selected font that is unknown, has no files or lacks a CSS name, as
        // well as one whose every file failed to copy, since each of these leaves the list empty.
        if(fontsList.isEmpty()){
            fontsList.addAll(copyDefaultFonts(DEFAULT_LIBERATION_FONTS));
        }

        //For icons and other
        fontsList.addAll(copyDefaultFonts(DEFAULT_EXTRA_FONTS));

        if(formatting.getAdditionalFonts() != null){
            Long[] additionalFonts = formatting.getAdditionalFonts();
            // Each element is unboxed, so a null entry in the array would throw a
            // NullPointerException here.
            for(long id : additionalFonts){
                // A null cssName tells copyCustomFont to use the font's own CSS name.
                fontsList.addAll(copyCustomFont(id, null));
            }
        }

        return fontsList;
    }

    /**
     * Stops at the first font the resolver rejects and returns false, so later fonts in the list
     * stay unregistered. It returns true when every font was added, including when the list is
     * empty.
     */
    private boolean addFontsToPdf(ITextRenderer renderer, List<FontName> fontsList) {
        ITextFontResolver fontResolver = renderer.getFontResolver();

        for(FontName font : fontsList){
            String fontFamilyOverrideName  = font.getCssName();
            String fontFilename = font.getFileName();

            String path = new File(exportContext.getTempDirectory(), fontFilename).getAbsolutePath();
            try {
                // With the Identity-H encoding and embedding switched on, the glyphs are embedded
                // in the PDF and addressed by Unicode.
                fontResolver.addFont(path, fontFamilyOverrideName, "Identity-H", true, null);
            } catch (Exception e) {
                logger.error("Can't load font!", e);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns one FontName for each file that is handled. The list is empty when the id is
     * unknown, the font has no files or no CSS name can be found.
     */
    private List<FontName> copyCustomFont(Long fontId, String cssName) {

        List<FontName> result = new ArrayList<>();
        Font font = fontRepository.getById(fontId);
        if( font == null){
            logger.info("Selected font (id: {}) does not exist", fontId);
            return result;
        }
        List<FontFile> files = font.getFiles();
        if( files.isEmpty() ){
            logger.info("Selected font (id: {}) has no attached file", fontId);
            return result;
        }
        for(FontFile file : files) {
            File fontFile = openFile(file);

            // Once a name is set it stays for the later files of the same font, so all of a font's
            // files share one family.
            cssName = cssName == null ? font.getCssName() : cssName;
            if(StringUtils.isEmpty(cssName)){
                logger.debug("No valid cssName found (font: {}).", font.getName());
                continue;
            }
            // The entry is added before the copy so that a failed copy can remove it again below.
            FontName customFontListElement = new FontName(cssName, fontFile.getName());
            result.add(customFontListElement);

            // Files are named by hash plus file name, so a non-empty file from an earlier export
            // is reused. In that case only its modification time is updated.
            if (!fontFile.exists() || fontFile.length() == 0) {
                byte[] content = file.getFontData();
                try {
                    IoUtil.copy( new ByteArrayInputStream(content), fontFile);
                } catch (IOException e) {
                    logger.error("Could not copy the file: {}", file.getFileName(), e);
                    result.remove(customFontListElement );
                }
            }else {

                if( !fontFile.setLastModified(System.currentTimeMillis())){
                    logger.error("Could not update last modified time for font file: {}",
                            fontFile.getAbsolutePath() );
                }

            }
        }

        return result;
    }

    /**
     * A font whose copy fails is logged and left out, while the other fonts are still returned. A
     * non-empty file that already exists is not copied again.
     */
    private List<FontName> copyDefaultFonts(List<FontName> fonts) {
        List<FontName> result = new ArrayList<>();
        ResourceLoader resourceLoader = exportContext.getResourceLoader();
        File tempDirectory = exportContext.getTempDirectory();
        for(FontName font : fonts) {
            String fontFilename = font.getFileName();

            try {
                File fontFile = new File(tempDirectory, fontFilename);
                if (!fontFile.exists() || fontFile.length() == 0) {
                    InputStream is = resourceLoader.resolveFont(fontFilename);
                    IoUtil.copy( is, fontFile);
                }
                result.add(font);
            } catch (IOException e) {
                logger.error("Could not open fontFile: {}", fontFilename, e);
            }
        }
        return result;
    }

    private File openFile(FontFile fontFile) {
        // For example, hash "ab12" and file name "Foo.ttf" give "ab12_Foo.ttf" in the temp
        // directory.
        String fileName = fontFile.getHash() +"_"+ fontFile.getFileName();
        return new File(exportContext.getTempDirectory(), fileName);
    }

    /**
     * Pairs the CSS family name used by the resolver with the file name inside the temp directory.
     */
    static class FontName {
        String cssName;
        String fileName;

        FontName(String cssName, String fileName) {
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
