/*
 * Pairs the images of the export tree with those of the view tree by the file name at the end of
 * their src path, then copies each view image's src onto its export counterpart. collectImages
 * builds a map from file name to images for each tree using extractFileName. process walks the
 * view map and passes every name found in both maps to copyImgSrcFromView. Images whose src yields
 * no file name are left out of both maps and keep their src.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.cloud;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessorAction;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies the src attribute of the img tags from the view format of the page into the export
 * version of the page. Images are matched by the file name in their src; if the number of
 * images with the same file name differs between the two versions, nothing is copied for them.
 */
public class CloudImageEffectPageProcessor extends PageProcessor {

    private static final Logger logger = LoggerFactory.getLogger(CloudImageEffectPageProcessor.class);

    @Override
    public PageProcessorAction shouldProcess(final TagNode rootNode) {
        // The view format is requested only when the export tree holds at least one img, since
        // otherwise there is nothing to pair.
        return rootNode.getElementListByName("img", true).size() > 0 ?
                PageProcessorAction.PROCESS_WITH_VIEW_FORMAT :
                PageProcessorAction.SKIP;
    }

    @Override
    public void process(ConfluenceContent page, TagNode rootNode, TagNode viewNode, ExportContext exportContext, Statistics statistics) {
        final Map<String, List<TagNode>> exportViewImgMap = collectImages(rootNode);
        final Map<String, List<TagNode>> viewImgMap = collectImages(viewNode);

        // Names found only in the export tree are never visited, and names found only in the view
        // tree are skipped below, so those images keep their src.
        for (Map.Entry<String, List<TagNode>> entry : viewImgMap.entrySet()) {
            final String filename = entry.getKey();
            final List<TagNode> viewImgList = entry.getValue();
            final List<TagNode> exportViewImgList = exportViewImgMap.get(filename);

            if (exportViewImgList == null) {
                continue;
            }

            copyImgSrcFromView(viewImgList, exportViewImgList);
        }
    }

    private void copyImgSrcFromView(final List<TagNode> viewImgList, final List<TagNode> exportViewImgList) {
        // Images are paired by position in document order, so a count mismatch, such as two export
        // images against three view images, gives no reliable pairing.
        if (exportViewImgList.size() != viewImgList.size()) {
            return;
        }
        for(int i = 0; i < viewImgList.size(); i++) {
            final TagNode viewImg = viewImgList.get(i);
            final TagNode exportViewImg = exportViewImgList.get(i);

            TagUtil.addOrReplaceAttribute(exportViewImg, "src", viewImg.getAttributeByName("src"));
        }
    }

    private Map<String, List<TagNode>> collectImages(final TagNode rootNode) {
        // Each list keeps the images in the order getElementListByName returns them, which is what
        // lets copyImgSrcFromView pair them by index.
        final Map<String, List<TagNode>> images = new HashMap<>();
        final List<? extends TagNode> imgs = rootNode.getElementListByName("img", true);
        for(TagNode img : imgs) {
            final String fileName = extractFileName(img);
            if (fileName == null) {
                continue;
            }

            List<TagNode> tagNodes = images.get(fileName);

            if (tagNodes == null) {
                tagNodes = new ArrayList<>();
                images.put(fileName, tagNodes);
            }

            tagNodes.add(img);
        }

        return images;
    }

    private String extractFileName(final TagNode img) {
        final String originalSrc = img.getAttributeByName("src");
        try {
            // Entities such as &amp; are unescaped first, because URI parsing works on the raw URL
            // text.
            final String src = StringEscapeUtils.unescapeHtml4(originalSrc);
            // A src with a space or another illegal character makes the constructor throw, as does
            // a missing src, and both cases end in the catch below.
            final URI url = new URI(src);
            final String path = url.getPath();
            // An opaque URI, such as a data: src, has no path.
            if (path == null) {
                logger.error("extracting filename from {} ({}) failed with path null! URL: {}", originalSrc, src, url);
                return null;
            } else {
                logger.debug("extracted path: {}", path);
            }
            final int lastSlash = path.lastIndexOf("/");
            // A relative src such as "pic.png" has no slash and is rejected here.
            if (lastSlash < 0) {
                logger.error("extracting filename from {} ({}) failed with slash not found! URL: {}", originalSrc, src, url);
                return null;
            }
            // The result keeps the leading slash and leaves out any query:
            // "/download/attachments/12/pic.png?version=2" gives "/pic.png".
            return path.substring(lastSlash);
        } catch (Exception e) {
            logger.error("extracting filename from {} failed!", originalSrc, e);
            return null;
        }
    }
}
