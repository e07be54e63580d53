package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Images;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.IoUtil;
import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;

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

public class DocWriter extends FileBasedOutputWriter {

    private static final Logger logger = LoggerFactory.getLogger(DocWriter.class);
    /**
     * addPageBreak fills the %s with the page class through String.format.
     */
    private static final String PAGE_BREAK_TEMPLATE = "<br style='mso-special-character:line-break;page-break-after:always;display:block' class='%s'/>";

    public DocWriter(Formatting formatting, Bookmarks bookmarks, List<? extends ConfluencePage> pages) {
        // No profile repository is passed. Each instance gets its own ContentStore, which init
        // uses to create content.html in the working directory.
        super(formatting, bookmarks, pages, null, new ContentStore());
    }

    @Override
    public void customizeDocumentPrefix(VelocityTemplate template) {
        // If combined.css cannot be read, only a warning is logged and wordCss is never put into
        // the template.
        File cssFile = new File(exportContext.getWorkingDirectory(), "combined.css");
        try {
            template.put("wordCss", IoUtil.read(cssFile));
        } catch (IOException e) {
            logger.warn("Can't read combined CSS file: {}", cssFile);
        }
    }

    @Override
    public String getPageTitle(String bookmarkId, String pageTitle, int pageHierarchicalLevel) {
        // Replaces the parent's h1-with-id form: here the bookmark lives on an empty named anchor,
        // and the hierarchical level is ignored. The title is concatenated as given, without
        // escaping.
        return "<a name='" + bookmarkId + "'></a>"
                + "<h1>" + pageTitle + "</h1>";
    }

    @Override
    public File convert(File sourceFile) throws ContentExporterException {
        try {
            Images images = exportContext.getImages();
            File workingDirectory = exportContext.getWorkingDirectory();
            File outputFile = createOutputFile(sourceFile, "doc");

            // The session is needed only to construct the MimeMessage; nothing is sent, and the
            // empty Properties are enough.
            Session session = Session.getInstance(new Properties(), null);
            MimeMessage message = new MimeMessage(session);
            // The "related" subtype marks the parts as belonging together, so the images and
            // stylesheets are tied to the HTML part.
            MimeMultipart mpart = new MimeMultipart("related");

            MimeBodyPart bodypart;

            bodypart = new MimeBodyPart();
            bodypart.setDataHandler(new DataHandler(new FileDataSource(sourceFile.getAbsolutePath())));
            bodypart.setHeader("Content-Type", "text/html; charset=UTF-8");
            bodypart.setHeader("Content-Transfer-Encoding", "quoted-printable");
            bodypart.setHeader("Content-Location", "file:///C:/export.html");
            mpart.addBodyPart(bodypart);

            for (String imageFilename : images.getImageFilenameList()) {
                if (!imageFilename.isEmpty()) {
                    // The MIME subtype is the text after the last dot: "diagram.png" gives
                    // "image/png". A name without a dot gives lastIndexOf -1, so substring(0)
                    // keeps the whole name: "logo" gives "image/logo".
                    int dotIndex = imageFilename.lastIndexOf('.');
                    String extension = imageFilename.substring(dotIndex + 1);
                    MimeBodyPart imgpart = new MimeBodyPart();
                    // Image names are resolved relative to the working directory, using "/" as the
                    // separator.
                    imgpart.setDataHandler(new DataHandler(new FileDataSource(workingDirectory + "/" + imageFilename)));
                    imgpart.addHeader("Content-Type", "image/" + extension);
                    imgpart.addHeader("Content-Transfer-Encoding", "base64");
                    imgpart.addHeader("Content-Location", "file:///C:/" + imageFilename);
                    mpart.addBodyPart(imgpart);
                }
            }

            // The stylesheets come after all images, so the parts are ordered HTML, images, custom
            // CSS, inline styles.
            addCustomStylesheet(mpart);

            addInlineStyles(mpart);

            message.setContent(mpart);

            // try-with-resources closes the stream even if writeTo throws.
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                message.writeTo(fos);
            }

            return outputFile;
        } catch (MessagingException | IOException exception) {
            // Both mail and file errors reach the caller as ContentExporterException.
            throw new ContentExporterException(exception);
        }
    }

    private void addCustomStylesheet(MimeMultipart mpart) throws MessagingException {
        addStylesheet(mpart, getCustomCssFile());
    }

    private File getCustomCssFile() {
        // custom.css is expected to sit in the same working directory as combined.css.
        return new File(exportContext.getWorkingDirectory(), "custom.css");
    }

    private void addInlineStyles(MimeMultipart mpart) throws MessagingException {
        addStylesheet(mpart, getInlineStyles());
    }

    private void addStylesheet(MimeMultipart mpart, File styleSheet) throws MessagingException {
        MimeBodyPart stylesPart = new MimeBodyPart();
        stylesPart.setDataHandler(new DataHandler(new FileDataSource(styleSheet)));
        String fileName = styleSheet.getName();
        // The part's location is only the file name, so two stylesheets with the same name would
        // share one Content-Location.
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
    public void addSectionBreak(String pageClass) throws IOException {
        addPageBreak(pageClass);
    }
}
