package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Images;
import hu.evbeno.plugin.confluence.contentexporter.exporter.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.IoUtil;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class DocWriter extends FileBasedOutputWriter {
    private static final Logger logger = Logger.getLogger(DocWriter.class);
    private static final String PAGE_BREAK_TEMPLATE = "<br style='mso-special-character:line-break;page-break-after:always;display:block' class='%s'/>";

    public DocWriter(
            Formatting formatting,
            Bookmarks bookmarks,
            List<? extends ConfluencePage> pages
    ) {
        // No profile repository is passed; this writer does not look up stored profiles.
        super(formatting, bookmarks, pages, null);
    }

    @Override
    public void customizeDocumentPrefix(VelocityTemplate template) {
        // If combined.css cannot be read, only a warning is logged and wordCss stays unset in the
        // template.
        File cssFile = new File(exportContext.getWorkingDirectory(), "combined.css");
        try {
            template.put("wordCss", IoUtil.read(cssFile));
        } catch (IOException e) {
            logger.warn("Can't read combined CSS file: {}", cssFile);
        }
    }

    @Override
    public String getPageTitle(String bookmarkId, String pageTitle, int pageHierarchicalLevel) {
        // The hierarchical level is ignored, so every page title becomes an h1 preceded by a named
        // anchor for bookmark links.
        return "<a name='" + bookmarkId + "'></a><h1>" + pageTitle + "</h1>";
    }

    @Override
    public File convert(File sourceFile) throws ContentExporterException {
        try {
            Images images = this.exportContext.getImages();
            File workingDirectory = this.exportContext.getWorkingDirectory();
            File outputFile = createOutputFile(sourceFile, "doc");

            // The session, built from empty properties, only serves to build the message in
            // memory; nothing is sent.
            Session session = Session.getInstance(new Properties(), null);
            MimeMessage message = new MimeMessage(session);
            MimeMultipart mpart = new MimeMultipart("related");
            MimeBodyPart bodypart = new MimeBodyPart();
            bodypart.setDataHandler(new DataHandler(new FileDataSource(sourceFile.getAbsolutePath())));
            bodypart.setHeader("Content-Type", "text/html; charset=UTF-8");
            bodypart.setHeader("Content-Transfer-Encoding", "quoted-printable");
            bodypart.setHeader("Content-Location", "file:///C:/export.html");

            mpart.addBodyPart(bodypart);

            for (String imageFilename : images.getImageFilenameList()) {
                // Empty names are skipped, so they produce no part.
                if (imageFilename.isEmpty()) {
                    continue;
                }

                // The content subtype is the text after the last dot, e.g. "a.png" gives
                // "image/png". A name with no dot has index -1, so the whole name becomes the
                // subtype.
                int dotIndex = imageFilename.lastIndexOf('.');
                String extension = imageFilename.substring(dotIndex + 1);

                MimeBodyPart imgpart = new MimeBodyPart();
                imgpart.setDataHandler(new DataHandler(new FileDataSource(workingDirectory + "/" + imageFilename)));
                imgpart.addHeader("Content-Type", "image/" + extension);
                imgpart.addHeader("Content-Transfer-Encoding", "base64");
                imgpart.addHeader("Content-Location", "file:///C:/" + imageFilename);

                mpart.addBodyPart(imgpart);
            }

            // The styles part reads inline_styles.css only when the message is written, so
            // saveInlineStyles must have created it before convert. A missing file then makes
            // writeTo fail, and the error is wrapped as ContentExporterException.
            addInlineStyles(mpart);

            message.setContent(mpart);
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                message.writeTo(fos);
            }
            return outputFile;
        } catch (MessagingException | IOException exception) {
            throw new ContentExporterException(exception);
        }
    }

    private void addInlineStyles(MimeMultipart mpart) throws MessagingException {
        MimeBodyPart stylesPart = new MimeBodyPart();
        File inlineStyles = getInlineStyles();
        stylesPart.setDataHandler(new DataHandler(new FileDataSource(inlineStyles)));
        String fileName = inlineStyles.getName();
        stylesPart.addHeader("Content-Type", "text/css; charset=utf-8; name=" + fileName);
        // "8bit" sends the UTF-8 stylesheet text unencoded, unlike the quoted-printable HTML and
        // base64 images.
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
        // A section break is written as a plain page break
        addPageBreak(pageClass);
    }
}
