/*
 * Manages uploaded fonts for the export feature. loadAll fills the font list and the attachment
 * size limit for the page. upload takes the multipart files under the "font" parameter, builds one
 * Font with a FontFile per uploaded file, saves it through FontService, and turns save or I/O
 * failures into field or action errors, reloading the list and returning INPUT when any error
 * occurred. delete removes a font by its id parameter.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.atlassian.xwork.ParameterSafe;

import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.model.Font;
import hu.evbeno.plugin.confluence.contentexporter.model.FontFile;
import hu.evbeno.plugin.confluence.contentexporter.service.FontService;
import hu.evbeno.plugin.confluence.contentexporter.util.ErrorCollection;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequestWrapper;

import org.apache.commons.io.IOUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.LocalizedMessage;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.apache.struts2.dispatcher.multipart.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontsAction extends ConfluenceActionSupport {
    private final static Logger logger = LoggerFactory.getLogger(FontsAction.class);
    /**
     * Name of the multipart field whose files are read by upload.
     */
    private final static String PARAM_FONT = "font";

    private transient FontService fontService;
    /**
     * Stays empty until initFields fills it from FontService.
     */
    private transient List<Font> fonts = new ArrayList<>();

    private long id;
    private String name = "";
    private String cssName = "";

    /**
     * Upload size limit in megabytes, set by initFields for the template.
     */
    private long attachmentMaxSize;
    private final transient GlobalSettingsManager settingsManager;

    public FontsAction(final GlobalSettingsManager settingsManager, final FontService fontService) {
        this.settingsManager = settingsManager;
        this.fontService = fontService;
    }

    public String loadAll() {
        initFields();
        return SUCCESS;
    }

    public String upload() {
        logger.debug("save called");

        try {
            MultiPartRequestWrapper multiWrapper = getMultiPartRequestWrapper();
            // Null means no multipart wrapper was found anywhere in the request chain.
            if (multiWrapper == null) {
                addActionError("Could not upload font file.");
            } else {
                if (multiWrapper.hasErrors()) {
                    Collection<LocalizedMessage> errors = multiWrapper.getErrors();
                    for (LocalizedMessage error : errors) {
                        // Multipart parsing errors become action errors, and no font is saved.
                        addActionError(error.toString());
                    }
                } else {
                    String[] fileNames = multiWrapper.getFileNames(PARAM_FONT);

                    Font newFont = new Font();
                    newFont.setName(name);
                    newFont.setCssName(cssName);
                    // The font is still passed to save when no files were uploaded; FontService
                    // decides whether that is valid.
                    if (fileNames != null && fileNames.length > 0) {
                        for (int i = 0; i < fileNames.length; i++) {
                            FontFile fontFile = new FontFile();
                            newFont.addFile(fontFile);
                            fontFile.setFileName(fileNames[i]);
                            // Names and files are matched by the same index in the two arrays that
                            // the wrapper returns.
                            UploadedFile uploadedFile = multiWrapper.getFiles(PARAM_FONT)[i];
                            if (uploadedFile != null) {
                                // Reads each whole file into memory; try-with-resources closes the
                                // stream even if the read fails.
                                try (FileInputStream input = new FileInputStream(uploadedFile.getAbsolutePath())) {
                                    fontFile.setFontData(IOUtils.toByteArray(input));
                                }
                            }
                        }
                    }
                    OperationResult saveResult = fontService.save(newFont);

                    if (!saveResult.isSuccess()) {
                        ErrorCollection errors = saveResult.getErrors();
                        // Each field error key maps to a message key, which is translated through
                        // i18n with that field's arguments.
                        for (Map.Entry<String, String> error : errors.getErrorMessages().entrySet()) {
                            List<Object> errorArguments = errors.getErrorArguments(error.getKey());
                            addFieldError(error.getKey(), getI18n().getText(error.getValue()), errorArguments.toArray(new Object[errorArguments.size()]));
                        }
                        String globalErrorMessage = errors.getGlobalErrorMessage();
                        if (globalErrorMessage != null) {
                            addActionError(globalErrorMessage);
                        }
                    }
                }
            }
        } catch (IOException e) {
            logger.error("Could not save file", e);
            addActionError(String.format("Could not save file. Reason: %s", e.getMessage()));
        }

        // hasErrors covers both field and action errors; reloading the fields lets the form render
        // again with the font list.
        if (hasErrors()) {
            initFields();
            return INPUT;
        }

        return SUCCESS;
    }

    /**
     * Returns the request when it is a MultiPartRequestWrapper itself; otherwise it unwraps
     * ServletRequestWrapper layers until it finds one or runs out of wrappers.
     */
    private MultiPartRequestWrapper getMultiPartRequestWrapper() {
        MultiPartRequestWrapper result = null;

        Object request = ServletActionContext.getRequest();
        if (request instanceof MultiPartRequestWrapper) {
            result = (MultiPartRequestWrapper) request;
        } else {
            // trying to extract from request wrapper
            while (request instanceof javax.servlet.ServletRequestWrapper) {
                request = ((ServletRequestWrapper) request).getRequest();
                if (request instanceof MultiPartRequestWrapper) {
                    result = (MultiPartRequestWrapper) request;
                    break;
                }
            }
        }

        return result;
    }

    public String delete() {
        // The delete result is not checked, so this action always returns SUCCESS.
        fontService.delete(id);
        return SUCCESS;
    }

    public long getId() {
        return id;
    }

    @ParameterSafe
    public void setId(long id) {
        this.id = id;
    }

    public List<Font> getFonts() {
        return fonts;
    }

    public String getName() {
        return name;
    }

    @ParameterSafe
    public void setName(String name) {
        this.name = name;
    }

    public String getCssName() {
        return cssName;
    }

    @ParameterSafe
    public void setCssName(final String cssName) {
        this.cssName = cssName;
    }

    public long getAttachmentMaxSize() {
        return attachmentMaxSize;
    }

    private void initFields() {
        fonts = fontService.loadAll();

        // attachment.max.size is in bytes by default
        attachmentMaxSize = settingsManager.getGlobalSettings().getAttachmentMaxSize() / 1024 / 1024;
    }
}
