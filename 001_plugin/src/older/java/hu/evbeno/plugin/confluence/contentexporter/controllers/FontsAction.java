/*
 * Manages fonts: it lists them, uploads a new font made of one or more files, and deletes one by
 * id, all through FontService. upload reads the multipart files posted under "font" and builds a
 * Font with one FontFile per file. Multipart, read and save errors all become action or field
 * errors. Any error reloads the list and returns INPUT so the form shows again. initFields fills
 * the font list and the attachment size limit in megabytes that the view displays.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.opensymphony.webwork.ServletActionContext;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.model.Font;
import hu.evbeno.plugin.confluence.contentexporter.model.FontFile;
import hu.evbeno.plugin.confluence.contentexporter.service.FontService;
import hu.evbeno.plugin.util.ErrorCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class FontsAction extends ConfluenceActionSupport
{
    private static final Logger logger = Logger.getLogger(FontsAction.class);
    private static final String PARAM_FONT = "font";

    private transient FontService fontService;

    /**
     * Starts as an empty list, so getFonts returns a list and not null in requests where
     * initFields has not run.
     */
    private transient List<Font> fonts = new ArrayList<>();
    private long id;
    private String name = "";
    private String cssName = "";
    private long attachmentMaxSize;

    public void setFontService(FontService fontService)
    {
        this.fontService = fontService;
    }

    public String loadAll()
    {
        initFields();
        return "success";
    }

    /**
     * Builds and saves a new font from the request's name, cssName and uploaded files. When the
     * multipart request itself has errors, nothing is saved and the method returns INPUT.
     */
    public String upload()
    {
        logger.debug("save called");

        MultiPartRequestWrapper multiWrapper = (MultiPartRequestWrapper)ServletActionContext.getRequest();
        if (multiWrapper.hasErrors())
        {
            Collection errors = multiWrapper.getErrors();

            for (Object error : errors)
            {
                addActionError((String)error);
            }
        }
        else
        {
            String[] fileNames = multiWrapper.getFileNames(PARAM_FONT);
            Font newFont = new Font();
            newFont.setName(name);
            newFont.setCssName(cssName);

            if (fileNames != null && fileNames.length > 0)
            {
                for (int i = 0; i < fileNames.length; i++)
                {
                    // Added to the font before its data is set. Because the same object is filled
                    // in afterwards, the bytes still end up on the font.
                    FontFile fontFile = new FontFile();

                    newFont.addFile(fontFile);
                    fontFile.setFileName(fileNames[i]);

                    // Files and names are matched by position under the same parameter. When a
                    // file is null, the FontFile keeps its name but gets no data.
                    File file = multiWrapper.getFiles(PARAM_FONT)[i];
                    try
                    {
                        if (file != null)
                        {
                            try (FileInputStream input = new FileInputStream(file))
                            {
                                fontFile.setFontData(IOUtils.toByteArray(input));
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        logger.error("Could not save file", e);
                        // A read failure is recorded, but the loop carries on and the font is
                        // still saved. The action error added here still makes the method return
                        // INPUT.
                        addActionError(String.format("Could not save file. Reason: %s", e.getMessage()));
                    }
                }
            }

            OperationResult saveResult = fontService.save(newFont);
            if (!saveResult.isSuccess())
            {
                ErrorCollection errors = saveResult.getErrors();
                for (Map.Entry<String, String> error : errors.getErrorMessages().entrySet())
                {
                    // Each field error is shown with i18n text and the arguments stored under the
                    // same key.
                    List<Object> errorArguments = errors.getErrorArguments(error.getKey());
                    addFieldError(error.getKey(),
                            getI18n().getText(error.getValue()),
                            errorArguments.toArray(new Object[errorArguments.size()]));
                }

                String globalErrorMessage = errors.getGlobalErrorMessage();
                if (globalErrorMessage != null)
                {
                    addActionError(globalErrorMessage);
                }
            }
        }

        if (hasErrors())
        {
            initFields();
            return INPUT;
        }
        else
        {
            return SUCCESS;
        }
    }

    /**
     * Deletes the font and returns SUCCESS without checking the result.
     */
    public String delete()
    {
        fontService.delete(id);
        return SUCCESS;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public List<Font> getFonts()
    {
        return fonts;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getCssName()
    {
        return cssName;
    }

    public void setCssName(String cssName)
    {
        this.cssName = cssName;
    }

    public long getAttachmentMaxSize()
    {
        return attachmentMaxSize;
    }

    private void initFields()
    {
        fonts = fontService.loadAll();
        // Converts the attachment limit from bytes to whole megabytes with integer division:
        // 10485760 gives 10, and 1.5 MB gives 1.
        attachmentMaxSize = settingsManager.getGlobalSettings().getAttachmentMaxSize() / 1024 / 1024;
    }
}
