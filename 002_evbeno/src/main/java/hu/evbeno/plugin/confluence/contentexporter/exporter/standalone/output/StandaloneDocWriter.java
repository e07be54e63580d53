package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.output;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Images;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.IoUtil;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.ContentStore;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.FileBasedOutputWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;
import hu.evbeno.plugin.confluence.contentexporter.util.ClassLoaderUtil;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandaloneDocWriter extends FileBasedOutputWriter {

    private static final Logger logger = LoggerFactory.getLogger(StandaloneDocWriter.class);

    /**
     * The %s receives the page class; page-break-after:always makes Word start a new page at this
     * element.
     */
    private static final String PAGE_BREAK_TEMPLATE = "<br style='mso-special-character:line-break;page-break-after:always;display:block' class='%s'/>";

    public StandaloneDocWriter(Formatting formatting,
                               Bookmarks bookmarks,
                               List<? extends ConfluencePage> pages) {
        super(formatting, bookmarks, pages, null, new ContentStore());
    }

    @Override
    public void customizeDocumentPrefix(VelocityTemplate template) {
        // inline the combined CSS into the template
        File cssFile = new File(exportContext.getWorkingDirectory(), "combined.css");
        try {
            template.put("wordCss", IoUtil.read(cssFile));
        } catch (IOException e) {
            // Only a warning, so wordCss stays unset and the export continues without the combined
            // styles.
            logger.warn("Can't read combined CSS file: {}", cssFile);
        }
    }

    @Override
    public String getPageTitle(final String bookmarkId, final String pageTitle, final int pageHierarchicalLevel) {
        // The named anchor is the target for bookmark links. pageHierarchicalLevel is ignored, so
        // every title is an h1.
        return "<a name='" + bookmarkId + "'></a>"
                + "<h1>"
                + pageTitle
                + "</h1>";
    }

    @Override
    public File convert(File sourceFile) throws ContentExporterException {
        // Runs doConversion with this class's class loader as context, so lookups made by the mail
        // and activation libraries during conversion see this plugin's classes.
        return ClassLoaderUtil.runWithClassLoaderAsContentExporterContext(() -> doConversion(sourceFile), getClass().getClassLoader());
    }

    private File doConversion(File sourceFile) throws ContentExporterException {

        try {
            Images images = exportContext.getImages();
            File workingDirectory = exportContext.getWorkingDirectory();
            File outputFile = createOutputFile(sourceFile, "doc");

            // The session only serves to build the message in memory; nothing is sent, so empty
            // properties and no authenticator suffice.
            Session session = Session.getInstance(new Properties(), null);
            MimeMessage message = new MimeMessage(session);

            // mime message
            MimeMultipart mpart = new MimeMultipart("related");

            // html
            MimeBodyPart bodypart = new MimeBodyPart();
            bodypart.setDataHandler(new DataHandler(new FileDataSource(sourceFile.getAbsolutePath())));
            bodypart.setHeader("Content-Type", "text/html; charset=UTF-8");
            bodypart.setHeader("Content-Transfer-Encoding", "quoted-printable");
            bodypart.setHeader("Content-Location", "file:///C:/export.html");

            mpart.addBodyPart(bodypart);

            // images
            for (String imageFilename : images.getImageFilenameList()) {
                if (!imageFilename.isEmpty()) {
                    int dotIndex = imageFilename.lastIndexOf('.');
                    // "chart.png" gives "png" and thus image/png. A name without a dot gives
                    // lastIndexOf -1, so substring(0) uses the whole name as the subtype.
                    String extension = imageFilename.substring(dotIndex + 1);
                    MimeBodyPart imgpart = new MimeBodyPart();
                    imgpart.setDataHandler(new DataHandler(new FileDataSource(workingDirectory + "/" + imageFilename)));
                    imgpart.addHeader("Content-Type", "image/" + extension);
                    imgpart.addHeader("Content-Transfer-Encoding", "base64");
                    imgpart.addHeader("Content-Location", "file:///C:/" + imageFilename);

                    mpart.addBodyPart(imgpart);
                }
            }

            // Stylesheet parts follow the images, custom.css before the inline styles file.
            addCustomStylesheet(mpart);
            addInlineStyles(mpart);

            message.setContent(mpart);

            // Try-with-resources closes the stream even when writeTo fails. That failure then
            // surfaces as a ContentExporterException.
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                message.writeTo(fos);
            }

            return outputFile;
        } catch (MessagingException | IOException e) {
            throw new ContentExporterException(e);
        }
    }

    private void addCustomStylesheet(MimeMultipart mpart) throws MessagingException {
        addStylesheet(mpart, getCustomCssFile());
    }

    private File getCustomCssFile() {
        return new File(exportContext.getWorkingDirectory(), "custom.css");
    }

    private void addInlineStyles(MimeMultipart mpart) throws MessagingException {
        addStylesheet(mpart, getInlineStyles());
    }

    private void addStylesheet(MimeMultipart mpart, File styleSheet) throws MessagingException {
        MimeBodyPart stylesPart = new MimeBodyPart();
        stylesPart.setDataHandler(new DataHandler(new FileDataSource(styleSheet)));
        String fileName = styleSheet.getName();
        // The name parameter repeats the file name that the Content-Location below also uses.
        stylesPart.addHeader("Content-Type", "text/css; charset=utf-8; name=" + fileName);
        stylesPart.addHeader("Content-Transfer-Encoding", "8bit");
        stylesPart.addHeader("Content-Location", "file:///C:/" + fileName);

        mpart.addBodyPart(stylesPart);
    }

    @Override
    protected String getPageBreakTemplate() {
        return PAGE_BREAK_TEMPLATE;
    }

    @Override
    public void addSectionBreak(final String pageClass) throws IOException {
        // Section breaks are emitted exactly like page breaks, using the same template and page
        // class.
        addPageBreak(pageClass);
    }

}
