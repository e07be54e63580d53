/*
 * Converts export settings between the model type ExportParameters and its DTO mirror, including
 * the nested page settings, page-number range, header/footer and margin objects and the enum
 * values. The model-to-DTO direction builds a new DTO tree, with each nested value passed to its
 * own helper method. The reverse direction, updateExportParametersFromDto, patches an existing
 * ExportParameters in place and copies only DTO values that are non-null, so any value the DTO
 * leaves out keeps its current setting. Each enum is mapped constant by constant in a switch that
 * throws IllegalArgumentException for a constant it does not list, and a null enum maps to null.
 * The class has no fields, so calls share no state and need no order.
 */
package hu.evbeno.plugin.confluence.contentexporter.mapper;

import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParametersDto;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportType;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportTypeDto;
import hu.evbeno.plugin.confluence.contentexporter.model.HeaderFooter;
import hu.evbeno.plugin.confluence.contentexporter.model.HeaderFooterDto;
import hu.evbeno.plugin.confluence.contentexporter.model.Margin;
import hu.evbeno.plugin.confluence.contentexporter.model.MarginDto;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormatDto;
import hu.evbeno.plugin.confluence.contentexporter.model.PageNumbersArea;
import hu.evbeno.plugin.confluence.contentexporter.model.PageNumbersAreaDto;
import hu.evbeno.plugin.confluence.contentexporter.model.PageNumbersAreaFrom;
import hu.evbeno.plugin.confluence.contentexporter.model.PageNumbersAreaTo;
import hu.evbeno.plugin.confluence.contentexporter.model.PageNumbersFromDto;
import hu.evbeno.plugin.confluence.contentexporter.model.PageNumbersToDto;
import hu.evbeno.plugin.confluence.contentexporter.model.PageOrientation;
import hu.evbeno.plugin.confluence.contentexporter.model.PageOrientationDto;
import hu.evbeno.plugin.confluence.contentexporter.model.PageSettings;
import hu.evbeno.plugin.confluence.contentexporter.model.PageSettingsDto;
import hu.evbeno.plugin.confluence.contentexporter.model.PageSize;
import hu.evbeno.plugin.confluence.contentexporter.model.PageSizeDto;
import hu.evbeno.plugin.confluence.contentexporter.model.TocMode;
import hu.evbeno.plugin.confluence.contentexporter.model.TocModeDto;
import hu.evbeno.plugin.confluence.contentexporter.model.Unit;
import hu.evbeno.plugin.confluence.contentexporter.model.UnitDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExportParametersMapperImpl implements ExportParametersMapper {

    /**
     * Returns null for a null model, otherwise a new DTO. Nested objects, enums and lists get new
     * DTO instances through the helpers below. Plain values such as labels, covers, ids and font
     * names are set as the getters return them, and no copy is made here, so the DTO may share
     * those objects with the model.
     */
    @Override
    public ExportParametersDto exportParametersToExportParametersDto(ExportParameters exportParameters) {
        if ( exportParameters == null ) {
            return null;
        }

        ExportParametersDto exportParametersDto = new ExportParametersDto();

        exportParametersDto.setRootContentId( exportParameters.getRootContentId() );
        exportParametersDto.setOutputFormat( outputFormatToOutputFormatDto( exportParameters.getOutputFormat() ) );
        List<Long> selectedContentIds = exportParameters.getSelectedContentIdList();
        // A null id list leaves the DTO field as the DTO constructor left it. A non-null list is
        // copied into a new ArrayList, so adding to or removing from the DTO list later does not
        // change the model's list.
        if ( selectedContentIds != null ) {
            exportParametersDto.setSelectedContentIdList( new ArrayList<Long>( selectedContentIds ) );
        }
        exportParametersDto.setExportType( exportTypeToExportTypeDto( exportParameters.getExportType() ) );
        exportParametersDto.setLabels( exportParameters.getLabels() );
        exportParametersDto.setFrontCover( exportParameters.getFrontCover() );
        exportParametersDto.setBackCover( exportParameters.getBackCover() );
        // In updateExportParametersFromDto these flags are written back only when the DTO getter
        // returns non-null.
        exportParametersDto.setTableOfContents( exportParameters.isTableOfContents() );
        exportParametersDto.setTocTitle( exportParameters.getTocTitle() );
        exportParametersDto.setTocLevel( exportParameters.getTocLevel() );
        exportParametersDto.setTocMode( tocModeToTocModeDto( exportParameters.getTocMode() ) );
        exportParametersDto.setPageNumbersArea( pageNumbersAreaToPageNumbersAreaDto( exportParameters.getPageNumbersArea() ) );
        exportParametersDto.setStylesheetId( exportParameters.getStylesheetId() );
        // A null header/footer or margin list is passed on as null, unlike the selected ids above,
        // where a null list leaves the DTO field untouched.
        exportParametersDto.setHeaderFooters( headerFooterListToHeaderFooterDtoList( exportParameters.getHeaderFooters() ) );
        exportParametersDto.setPageSettings( pageSettingsToPageSettingsDto( exportParameters.getPageSettings() ) );
        exportParametersDto.setUnit( unitToUnitDto( exportParameters.getUnit() ) );
        exportParametersDto.setMargins( marginListToMarginDtoList( exportParameters.getMargins() ) );
        exportParametersDto.setProfileId( exportParameters.getProfileId() );
        exportParametersDto.setCustomProfileName( exportParameters.getCustomProfileName() );
        exportParametersDto.setFontResize( exportParameters.isFontResize() );
        exportParametersDto.setBreakWord( exportParameters.isBreakWord() );
        exportParametersDto.setSeparatePage( exportParameters.isSeparatePage() );
        exportParametersDto.setSelectedFont( exportParameters.getSelectedFont() );
        // The model keeps additional fonts as a Long array and the DTO keeps them as a List.
        // longArrayToLongList keeps element order, and a null array becomes a null list.
        exportParametersDto.setAdditionalFonts( longArrayToLongList( exportParameters.getAdditionalFonts() ) );
        exportParametersDto.setHeadingNumbering( exportParameters.isHeadingNumbering() );

        return exportParametersDto;
    }

    /**
     * Maps by constant name, for example OutputFormat.PDF_MERGE gives OutputFormatDto.PDF_MERGE.
     * The reverse switch is outputFormatDtoToOutputFormat, so a constant added to one enum needs a
     * case in both methods.
     */
    @Override
    public OutputFormatDto outputFormatToOutputFormatDto(OutputFormat outputFormat) {
        if ( outputFormat == null ) {
            return null;
        }

        OutputFormatDto outputFormatDto;

        switch ( outputFormat ) {
            case DOC: outputFormatDto = OutputFormatDto.DOC;
            break;
            case PDF_MERGE: outputFormatDto = OutputFormatDto.PDF_MERGE;
            break;
            case HTML: outputFormatDto = OutputFormatDto.HTML;
            break;
            case PDF: outputFormatDto = OutputFormatDto.PDF;
            break;
            // Reached only by a constant with no case above. The exception stops the whole
            // exportParametersToExportParametersDto call, and no partly filled DTO is returned.
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + outputFormat );
        }

        return outputFormatDto;
    }

    /**
     * Maps by name; the reverse is exportTypeDtoToExportType and lists the same three constants.
     */
    @Override
    public ExportTypeDto exportTypeToExportTypeDto(ExportType exportType) {
        if ( exportType == null ) {
            return null;
        }

        ExportTypeDto exportTypeDto;

        switch ( exportType ) {
            case PAGE: exportTypeDto = ExportTypeDto.PAGE;
            break;
            case TREE: exportTypeDto = ExportTypeDto.TREE;
            break;
            case ALL_CHILD: exportTypeDto = ExportTypeDto.ALL_CHILD;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + exportType );
        }

        return exportTypeDto;
    }

    /**
     * Maps by name; the reverse is tocModeDtoToTocMode.
     */
    @Override
    public TocModeDto tocModeToTocModeDto(TocMode tocMode) {
        if ( tocMode == null ) {
            return null;
        }

        TocModeDto tocModeDto;

        switch ( tocMode ) {
            case FLAT: tocModeDto = TocModeDto.FLAT;
            break;
            case HIERARCHICAL: tocModeDto = TocModeDto.HIERARCHICAL;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + tocMode );
        }

        return tocModeDto;
    }

    /**
     * Always creates a new DTO when the input is non-null. A null start or end value stays null in
     * the DTO, because each enum helper returns null for null.
     */
    @Override
    public PageNumbersAreaDto pageNumbersAreaToPageNumbersAreaDto(PageNumbersArea pageNumbersArea) {
        if ( pageNumbersArea == null ) {
            return null;
        }

        PageNumbersAreaDto pageNumbersAreaDto = new PageNumbersAreaDto();

        pageNumbersAreaDto.setNumbersFrom( pageNumbersAreaFromToPageNumbersFromDto( pageNumbersArea.getNumbersFrom() ) );
        pageNumbersAreaDto.setNumbersTo( pageNumbersAreaToToPageNumbersToDto( pageNumbersArea.getNumbersTo() ) );

        return pageNumbersAreaDto;
    }

    /**
     * Maps the start of the numbered range by name; the reverse is
     * pageNumbersFromDtoToPageNumbersAreaFrom.
     */
    @Override
    public PageNumbersFromDto pageNumbersAreaFromToPageNumbersFromDto(PageNumbersAreaFrom pageNumbersAreaFrom) {
        if ( pageNumbersAreaFrom == null ) {
            return null;
        }

        PageNumbersFromDto pageNumbersFromDto;

        switch ( pageNumbersAreaFrom ) {
            case COVER_PAGE: pageNumbersFromDto = PageNumbersFromDto.COVER_PAGE;
            break;
            case TABLE_OF_CONTENTS: pageNumbersFromDto = PageNumbersFromDto.TABLE_OF_CONTENTS;
            break;
            case FIRST_EXPORTED_PAGE: pageNumbersFromDto = PageNumbersFromDto.FIRST_EXPORTED_PAGE;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + pageNumbersAreaFrom );
        }

        return pageNumbersFromDto;
    }

    /**
     * Maps the end of the numbered range by name; the reverse is
     * pageNumbersToDtoToPageNumbersAreaTo.
     */
    @Override
    public PageNumbersToDto pageNumbersAreaToToPageNumbersToDto(PageNumbersAreaTo pageNumbersAreaTo) {
        if ( pageNumbersAreaTo == null ) {
            return null;
        }

        PageNumbersToDto pageNumbersToDto;

        switch ( pageNumbersAreaTo ) {
            case BACK_COVER_PAGE: pageNumbersToDto = PageNumbersToDto.BACK_COVER_PAGE;
            break;
            case LAST_EXPORTED_PAGE: pageNumbersToDto = PageNumbersToDto.LAST_EXPORTED_PAGE;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + pageNumbersAreaTo );
        }

        return pageNumbersToDto;
    }

    /**
     * Copies the six header and footer text slots and the cover flag as they are, nulls included.
     * The reverse helper copies the cover flag only when the DTO value is non-null.
     */
    @Override
    public HeaderFooterDto headerFooterToHeaderFooterDto(HeaderFooter headerFooter) {
        if ( headerFooter == null ) {
            return null;
        }

        HeaderFooterDto headerFooterDto = new HeaderFooterDto();

        headerFooterDto.setHeaderLeft( headerFooter.getHeaderLeft() );
        headerFooterDto.setHeaderCenter( headerFooter.getHeaderCenter() );
        headerFooterDto.setHeaderRight( headerFooter.getHeaderRight() );
        headerFooterDto.setFooterLeft( headerFooter.getFooterLeft() );
        headerFooterDto.setFooterCenter( headerFooter.getFooterCenter() );
        headerFooterDto.setFooterRight( headerFooter.getFooterRight() );
        headerFooterDto.setOnCover( headerFooter.isOnCover() );

        return headerFooterDto;
    }

    /**
     * Keeps element order and size. A null element becomes a null entry, because
     * headerFooterToHeaderFooterDto returns null for it, and an empty list gives a new empty list.
     */
    @Override
    public List<HeaderFooterDto> headerFooterListToHeaderFooterDtoList(List<HeaderFooter> headerFooters) {
        if ( headerFooters == null ) {
            return null;
        }

        List<HeaderFooterDto> list = new ArrayList<HeaderFooterDto>( headerFooters.size() );
        for ( HeaderFooter headerFooter : headerFooters ) {
            list.add( headerFooterToHeaderFooterDto( headerFooter ) );
        }

        return list;
    }

    /**
     * The size and orientation enums go through their helpers, and width and height are cast to
     * long.
     */
    @Override
    public PageSettingsDto pageSettingsToPageSettingsDto(PageSettings pageSettings) {
        if ( pageSettings == null ) {
            return null;
        }

        PageSettingsDto pageSettingsDto = new PageSettingsDto();

        pageSettingsDto.setSize( pageSizeToPageSizeDto( pageSettings.getSize() ) );
        // If the model getters return a floating-point type, the cast drops the fraction toward
        // zero, for example 210.9 becomes 210. The DTO therefore carries whole numbers only.
        pageSettingsDto.setWidth( (long) pageSettings.getWidth() );
        pageSettingsDto.setHeight( (long) pageSettings.getHeight() );
        pageSettingsDto.setOrientation( pageOrientationToPageOrientationDto( pageSettings.getOrientation() ) );

        return pageSettingsDto;
    }

    /**
     * Maps by name, CUSTOM included; the reverse is pageSizeDtoToPageSize.
     */
    @Override
    public PageSizeDto pageSizeToPageSizeDto(PageSize pageSize) {
        if ( pageSize == null ) {
            return null;
        }

        PageSizeDto pageSizeDto;

        switch ( pageSize ) {
            case A4: pageSizeDto = PageSizeDto.A4;
            break;
            case A5: pageSizeDto = PageSizeDto.A5;
            break;
            case CUSTOM: pageSizeDto = PageSizeDto.CUSTOM;
            break;
            case LETTER: pageSizeDto = PageSizeDto.LETTER;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + pageSize );
        }

        return pageSizeDto;
    }

    /**
     * Maps by name; the reverse is pageOrientationDtoToPageOrientation.
     */
    @Override
    public PageOrientationDto pageOrientationToPageOrientationDto(PageOrientation pageOrientation) {
        if ( pageOrientation == null ) {
            return null;
        }

        PageOrientationDto pageOrientationDto;

        switch ( pageOrientation ) {
            case LANDSCAPE: pageOrientationDto = PageOrientationDto.LANDSCAPE;
            break;
            case PORTRAIT: pageOrientationDto = PageOrientationDto.PORTRAIT;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + pageOrientation );
        }

        return pageOrientationDto;
    }

    /**
     * Maps by name; the reverse is unitDtoToUnit.
     */
    @Override
    public UnitDto unitToUnitDto(Unit unit) {
        if ( unit == null ) {
            return null;
        }

        UnitDto unitDto;

        switch ( unit ) {
            case MM: unitDto = UnitDto.MM;
            break;
            case CM: unitDto = UnitDto.CM;
            break;
            case IN: unitDto = UnitDto.IN;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + unit );
        }

        return unitDto;
    }

    /**
     * Each side is wrapped in a BigDecimal. When the getters return double, BigDecimal.valueOf
     * goes through Double.toString, so 0.1 becomes 0.1 and not the long binary expansion that new
     * BigDecimal(0.1) would give.
     */
    @Override
    public MarginDto marginToMarginDto(Margin margin) {
        if ( margin == null ) {
            return null;
        }

        MarginDto marginDto = new MarginDto();

        marginDto.setTop( BigDecimal.valueOf( margin.getTop() ) );
        marginDto.setRight( BigDecimal.valueOf( margin.getRight() ) );
        marginDto.setBottom( BigDecimal.valueOf( margin.getBottom() ) );
        marginDto.setLeft( BigDecimal.valueOf( margin.getLeft() ) );

        return marginDto;
    }

    /**
     * Keeps order and size. A null element becomes a null entry, and an empty list gives a new
     * empty list.
     */
    @Override
    public List<MarginDto> marginListToMarginDtoList(List<Margin> margins) {
        if ( margins == null ) {
            return null;
        }

        List<MarginDto> list = new ArrayList<MarginDto>( margins.size() );
        for ( Margin margin : margins ) {
            list.add( marginToMarginDto( margin ) );
        }

        return list;
    }

    /**
     * A null DTO returns at once and changes nothing. Otherwise exportParameters must be non-null,
     * because its selected-id list is read whatever the DTO holds. A null DTO value means "keep
     * the current setting", so this method cannot clear a field to null.
     */
    @Override
    public void updateExportParametersFromDto(ExportParametersDto exportParametersDto, ExportParameters exportParameters) {
        if ( exportParametersDto == null ) {
            return;
        }

        if ( exportParametersDto.getRootContentId() != null ) {
            exportParameters.setRootContentId( exportParametersDto.getRootContentId() );
        }
        // If the target already has a list, that list object is cleared and refilled, so code
        // holding a reference to it sees the new ids. If it has none, a copy of the DTO list is
        // set. For example, target [1, 2] with DTO [3] becomes [3] in the same list; with a null
        // DTO list it stays [1, 2]; with an empty DTO list it becomes empty.
        if ( exportParameters.getSelectedContentIdList() != null ) {
            List<Long> selectedContentIds = exportParametersDto.getSelectedContentIdList();
            if ( selectedContentIds != null ) {
                exportParameters.getSelectedContentIdList().clear();
                exportParameters.getSelectedContentIdList().addAll( selectedContentIds );
            }
        }
        else {
            List<Long> selectedContentIds = exportParametersDto.getSelectedContentIdList();
            if ( selectedContentIds != null ) {
                exportParameters.setSelectedContentIdList( new ArrayList<Long>( selectedContentIds ) );
            }

        }
        if ( exportParametersDto.getExportType() != null ) {
            exportParameters.setExportType( exportTypeDtoToExportType( exportParametersDto.getExportType() ) );
        }
        if ( exportParametersDto.getLabels() != null ) {
            exportParameters.setLabels( exportParametersDto.getLabels() );
        }
        if ( exportParametersDto.getStylesheetId() != null ) {
            exportParameters.setStylesheetId( exportParametersDto.getStylesheetId() );
        }
        // Follows the same replace-in-place rule as the ids. The DTO list is converted first, and
        // the result is null only when the DTO list is null, so a null DTO list keeps the current
        // header/footers.
        if ( exportParameters.getHeaderFooters() != null ) {
            List<HeaderFooter> headerFooters = headerFooterDtoListToHeaderFooterList( exportParametersDto.getHeaderFooters() );
            if ( headerFooters != null ) {
                exportParameters.getHeaderFooters().clear();
                exportParameters.getHeaderFooters().addAll( headerFooters );
            }
        }
        else {
            List<HeaderFooter> headerFooters = headerFooterDtoListToHeaderFooterList( exportParametersDto.getHeaderFooters() );
            if ( headerFooters != null ) {
                exportParameters.setHeaderFooters( headerFooters );
            }

        }
        // Follows the same rule for margins. Each converted Margin is a new object, so old Margin
        // objects are dropped and not updated.
        if ( exportParameters.getMargins() != null ) {
            List<Margin> margins = marginDtoListToMarginList( exportParametersDto.getMargins() );
            if ( margins != null ) {
                exportParameters.getMargins().clear();
                exportParameters.getMargins().addAll( margins );
            }
        }
        else {
            List<Margin> margins = marginDtoListToMarginList( exportParametersDto.getMargins() );
            if ( margins != null ) {
                exportParameters.setMargins( margins );
            }

        }
        // Page settings are merged into the existing object and not replaced; one is created only
        // if the target has none. For example, a DTO holding only LANDSCAPE changes the
        // orientation and keeps the current size, width and height.
        if ( exportParametersDto.getPageSettings() != null ) {
            if ( exportParameters.getPageSettings() == null ) {
                exportParameters.setPageSettings( new PageSettings() );
            }
            pageSettingsDtoToPageSettings( exportParametersDto.getPageSettings(), exportParameters.getPageSettings() );
        }
        if ( exportParametersDto.getUnit() != null ) {
            exportParameters.setUnit( unitDtoToUnit( exportParametersDto.getUnit() ) );
        }
        if ( exportParametersDto.getProfileId() != null ) {
            exportParameters.setProfileId( exportParametersDto.getProfileId() );
        }
        if ( exportParametersDto.getCustomProfileName() != null ) {
            exportParameters.setCustomProfileName( exportParametersDto.getCustomProfileName() );
        }
        if ( exportParametersDto.getFrontCover() != null ) {
            exportParameters.setFrontCover( exportParametersDto.getFrontCover() );
        }
        if ( exportParametersDto.getBackCover() != null ) {
            exportParameters.setBackCover( exportParametersDto.getBackCover() );
        }
        if ( exportParametersDto.getTableOfContents() != null ) {
            exportParameters.setTableOfContents( exportParametersDto.getTableOfContents() );
        }
        // Only a non-null level overwrites the current one; this method does no range check on the
        // level.
        if ( exportParametersDto.getTocLevel() != null ) {
            exportParameters.setTocLevel( exportParametersDto.getTocLevel() );
        }
        if ( exportParametersDto.getTocMode() != null ) {
            exportParameters.setTocMode( tocModeDtoToTocMode( exportParametersDto.getTocMode() ) );
        }
        // Follows the same merge as page settings: a missing range object is created, and then
        // only the non-null start or end overwrites.
        if ( exportParametersDto.getPageNumbersArea() != null ) {
            if ( exportParameters.getPageNumbersArea() == null ) {
                exportParameters.setPageNumbersArea( new PageNumbersArea() );
            }
            pageNumbersAreaDtoToPageNumbersArea( exportParametersDto.getPageNumbersArea(), exportParameters.getPageNumbersArea() );
        }
        if ( exportParametersDto.getOutputFormat() != null ) {
            exportParameters.setOutputFormat( outputFormatDtoToOutputFormat( exportParametersDto.getOutputFormat() ) );
        }
        if ( exportParametersDto.getFontResize() != null ) {
            exportParameters.setFontResize( exportParametersDto.getFontResize() );
        }
        if ( exportParametersDto.getBreakWord() != null ) {
            exportParameters.setBreakWord( exportParametersDto.getBreakWord() );
        }
        if ( exportParametersDto.getSeparatePage() != null ) {
            exportParameters.setSeparatePage( exportParametersDto.getSeparatePage() );
        }
        if ( exportParametersDto.getTocTitle() != null ) {
            exportParameters.setTocTitle( exportParametersDto.getTocTitle() );
        }
        if ( exportParametersDto.getSelectedFont() != null ) {
            exportParameters.setSelectedFont( exportParametersDto.getSelectedFont() );
        }
        // The font array is replaced as a whole by a new array built from the DTO list in the same
        // order. It is not merged with the existing fonts.
        if ( exportParametersDto.getAdditionalFonts() != null ) {
            exportParameters.setAdditionalFonts( longListToLongArray( exportParametersDto.getAdditionalFonts() ) );
        }
        if ( exportParametersDto.getHeadingNumbering() != null ) {
            exportParameters.setHeadingNumbering( exportParametersDto.getHeadingNumbering() );
        }
    }

    /**
     * Copies element by element in order, with null elements kept as null. A zero-length array
     * gives an empty list.
     */
    protected List<Long> longArrayToLongList(Long[] longs) {
        if ( longs == null ) {
            return null;
        }

        List<Long> list = new ArrayList<Long>( longs.length );
        for ( Long value : longs ) {
            list.add( value );
        }

        return list;
    }

    /**
     * Maps back by name, the reverse of exportTypeToExportType.
     */
    protected ExportType exportTypeDtoToExportType(ExportTypeDto exportTypeDto) {
        if ( exportTypeDto == null ) {
            return null;
        }

        ExportType exportType;

        switch ( exportTypeDto ) {
            case PAGE: exportType = ExportType.PAGE;
            break;
            case TREE: exportType = ExportType.TREE;
            break;
            case ALL_CHILD: exportType = ExportType.ALL_CHILD;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + exportTypeDto );
        }

        return exportType;
    }

    /**
     * Always creates a new HeaderFooter. The text slots are copied even when null, so a DTO slot
     * that is null also leaves that slot empty in the result.
     */
    protected HeaderFooter headerFooterDtoToHeaderFooter(HeaderFooterDto headerFooterDto) {
        if ( headerFooterDto == null ) {
            return null;
        }

        HeaderFooter headerFooter = new HeaderFooter();

        headerFooter.setHeaderLeft( headerFooterDto.getHeaderLeft() );
        headerFooter.setHeaderCenter( headerFooterDto.getHeaderCenter() );
        headerFooter.setHeaderRight( headerFooterDto.getHeaderRight() );
        headerFooter.setFooterLeft( headerFooterDto.getFooterLeft() );
        headerFooter.setFooterCenter( headerFooterDto.getFooterCenter() );
        headerFooter.setFooterRight( headerFooterDto.getFooterRight() );
        // The cover flag is set only when present. Otherwise the new object keeps whatever value
        // the HeaderFooter constructor gave it.
        if ( headerFooterDto.getOnCover() != null ) {
            headerFooter.setOnCover( headerFooterDto.getOnCover() );
        }

        return headerFooter;
    }

    /**
     * Keeps order and size, with null DTO elements mapped to null entries.
     * updateExportParametersFromDto relies on the null result for a null list to keep the existing
     * header/footers.
     */
    protected List<HeaderFooter> headerFooterDtoListToHeaderFooterList(List<HeaderFooterDto> headerFooterDtos) {
        if ( headerFooterDtos == null ) {
            return null;
        }

        List<HeaderFooter> list = new ArrayList<HeaderFooter>( headerFooterDtos.size() );
        for ( HeaderFooterDto headerFooterDto : headerFooterDtos ) {
            list.add( headerFooterDtoToHeaderFooter( headerFooterDto ) );
        }

        return list;
    }

    /**
     * Starts from a new Margin, so a null side keeps the Margin constructor's default and not the
     * target's old value. Each non-null side goes through doubleValue, which rounds to the nearest
     * double and gives infinity for magnitudes beyond the double range.
     */
    protected Margin marginDtoToMargin(MarginDto marginDto) {
        if ( marginDto == null ) {
            return null;
        }

        Margin margin = new Margin();

        if ( marginDto.getTop() != null ) {
            margin.setTop( marginDto.getTop().doubleValue() );
        }
        if ( marginDto.getRight() != null ) {
            margin.setRight( marginDto.getRight().doubleValue() );
        }
        if ( marginDto.getBottom() != null ) {
            margin.setBottom( marginDto.getBottom().doubleValue() );
        }
        if ( marginDto.getLeft() != null ) {
            margin.setLeft( marginDto.getLeft().doubleValue() );
        }

        return margin;
    }

    /**
     * Keeps order and size. The result is null only for a null input list, which
     * updateExportParametersFromDto reads as "keep the current margins".
     */
    protected List<Margin> marginDtoListToMarginList(List<MarginDto> marginDtos) {
        if ( marginDtos == null ) {
            return null;
        }

        List<Margin> list = new ArrayList<Margin>( marginDtos.size() );
        for ( MarginDto marginDto : marginDtos ) {
            list.add( marginDtoToMargin( marginDto ) );
        }

        return list;
    }

    /**
     * Maps back by name, the reverse of pageSizeToPageSize.
     */
    protected PageSize pageSizeDtoToPageSize(PageSizeDto pageSizeDto) {
        if ( pageSizeDto == null ) {
            return null;
        }

        PageSize pageSize;

        switch ( pageSizeDto ) {
            case A4: pageSize = PageSize.A4;
            break;
            case A5: pageSize = PageSize.A5;
            break;
            case CUSTOM: pageSize = PageSize.CUSTOM;
            break;
            case LETTER: pageSize = PageSize.LETTER;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + pageSizeDto );
        }

        return pageSize;
    }

    /**
     * Maps back by name, the reverse of pageOrientationToPageOrientation.
     */
    protected PageOrientation pageOrientationDtoToPageOrientation(PageOrientationDto pageOrientationDto) {
        if ( pageOrientationDto == null ) {
            return null;
        }

        PageOrientation pageOrientation;

        switch ( pageOrientationDto ) {
            case LANDSCAPE: pageOrientation = PageOrientation.LANDSCAPE;
            break;
            case PORTRAIT: pageOrientation = PageOrientation.PORTRAIT;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + pageOrientationDto );
        }

        return pageOrientation;
    }

    /**
     * Writes into mappingTarget and does not create a new object, so mappingTarget must be
     * non-null. Its only caller in this class creates it first when it is missing. Each of the
     * four values is overwritten only when the DTO value is non-null.
     */
    protected void pageSettingsDtoToPageSettings(PageSettingsDto pageSettingsDto, PageSettings mappingTarget) {
        if ( pageSettingsDto == null ) {
            return;
        }

        if ( pageSettingsDto.getSize() != null ) {
            mappingTarget.setSize( pageSizeDtoToPageSize( pageSettingsDto.getSize() ) );
        }
        // The DTO width is passed to setWidth as is, and any unboxing or widening follows the
        // setter's parameter type. For example, a DTO width of 210 lands as 210 or 210.0.
        if ( pageSettingsDto.getWidth() != null ) {
            mappingTarget.setWidth( pageSettingsDto.getWidth() );
        }
        if ( pageSettingsDto.getHeight() != null ) {
            mappingTarget.setHeight( pageSettingsDto.getHeight() );
        }
        if ( pageSettingsDto.getOrientation() != null ) {
            mappingTarget.setOrientation( pageOrientationDtoToPageOrientation( pageSettingsDto.getOrientation() ) );
        }
    }

    /**
     * Maps back by name, the reverse of unitToUnitDto.
     */
    protected Unit unitDtoToUnit(UnitDto unitDto) {
        if ( unitDto == null ) {
            return null;
        }

        Unit unit;

        switch ( unitDto ) {
            case MM: unit = Unit.MM;
            break;
            case CM: unit = Unit.CM;
            break;
            case IN: unit = Unit.IN;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + unitDto );
        }

        return unit;
    }

    /**
     * Maps back by name, the reverse of tocModeToTocMode.
     */
    protected TocMode tocModeDtoToTocMode(TocModeDto tocModeDto) {
        if ( tocModeDto == null ) {
            return null;
        }

        TocMode tocMode;

        switch ( tocModeDto ) {
            case FLAT: tocMode = TocMode.FLAT;
            break;
            case HIERARCHICAL: tocMode = TocMode.HIERARCHICAL;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + tocModeDto );
        }

        return tocMode;
    }

    /**
     * Maps back by name, the reverse of pageNumbersAreaFromToPageNumbersFromDto.
     */
    protected PageNumbersAreaFrom pageNumbersFromDtoToPageNumbersAreaFrom(PageNumbersFromDto pageNumbersFromDto) {
        if ( pageNumbersFromDto == null ) {
            return null;
        }

        PageNumbersAreaFrom pageNumbersAreaFrom;

        switch ( pageNumbersFromDto ) {
            case COVER_PAGE: pageNumbersAreaFrom = PageNumbersAreaFrom.COVER_PAGE;
            break;
            case TABLE_OF_CONTENTS: pageNumbersAreaFrom = PageNumbersAreaFrom.TABLE_OF_CONTENTS;
            break;
            case FIRST_EXPORTED_PAGE: pageNumbersAreaFrom = PageNumbersAreaFrom.FIRST_EXPORTED_PAGE;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + pageNumbersFromDto );
        }

        return pageNumbersAreaFrom;
    }

    /**
     * The cases are listed in a different order from the forward switch, but each constant still
     * maps to the constant of the same name.
     */
    protected PageNumbersAreaTo pageNumbersToDtoToPageNumbersAreaTo(PageNumbersToDto pageNumbersToDto) {
        if ( pageNumbersToDto == null ) {
            return null;
        }

        PageNumbersAreaTo pageNumbersAreaTo;

        switch ( pageNumbersToDto ) {
            case LAST_EXPORTED_PAGE: pageNumbersAreaTo = PageNumbersAreaTo.LAST_EXPORTED_PAGE;
            break;
            case BACK_COVER_PAGE: pageNumbersAreaTo = PageNumbersAreaTo.BACK_COVER_PAGE;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + pageNumbersToDto );
        }

        return pageNumbersAreaTo;
    }

    /**
     * Merges into an existing range object that the caller has ensured is non-null. A null start
     * or end in the DTO keeps the current value in the target.
     */
    protected void pageNumbersAreaDtoToPageNumbersArea(PageNumbersAreaDto pageNumbersAreaDto, PageNumbersArea mappingTarget) {
        if ( pageNumbersAreaDto == null ) {
            return;
        }

        if ( pageNumbersAreaDto.getNumbersFrom() != null ) {
            mappingTarget.setNumbersFrom( pageNumbersFromDtoToPageNumbersAreaFrom( pageNumbersAreaDto.getNumbersFrom() ) );
        }
        if ( pageNumbersAreaDto.getNumbersTo() != null ) {
            mappingTarget.setNumbersTo( pageNumbersToDtoToPageNumbersAreaTo( pageNumbersAreaDto.getNumbersTo() ) );
        }
    }

    /**
     * Maps back by name, the reverse of outputFormatToOutputFormatDto.
     */
    protected OutputFormat outputFormatDtoToOutputFormat(OutputFormatDto outputFormatDto) {
        if ( outputFormatDto == null ) {
            return null;
        }

        OutputFormat outputFormat;

        switch ( outputFormatDto ) {
            case DOC: outputFormat = OutputFormat.DOC;
            break;
            case PDF_MERGE: outputFormat = OutputFormat.PDF_MERGE;
            break;
            case HTML: outputFormat = OutputFormat.HTML;
            break;
            case PDF: outputFormat = OutputFormat.PDF;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + outputFormatDto );
        }

        return outputFormat;
    }

    /**
     * Builds the array from the list size and fills it with a separate index, because the for-each
     * loop gives no position. Order and null elements are kept, and an empty list gives a
     * zero-length array.
     */
    protected Long[] longListToLongArray(List<Long> list) {
        if ( list == null ) {
            return null;
        }

        Long[] longArr = new Long[list.size()];
        int i = 0;
        for ( Long value : list ) {
            longArr[i] = value;
            i++;
        }

        return longArr;
    }
}
