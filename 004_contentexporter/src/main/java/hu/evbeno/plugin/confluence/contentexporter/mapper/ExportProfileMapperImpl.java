/*
 * Converts export profiles and their nested formatting, header/footer, page, margin and
 * page-number settings between model objects and DTOs, in both directions. Reading goes from
 * entity to DTO through exportProfileToExportProfileDto and formattingToFormattingDto, which hand
 * each nested type to its own protected helper and match enum constants by name in switch
 * statements. Creation runs the reverse helpers to build a fresh ExportProfile. Updating instead
 * changes a caller-supplied ExportProfile in place, reusing its existing Formatting, PageSettings,
 * PageNumbersArea and list instances where they exist. Every method returns null, or does nothing,
 * for a null source, and the class holds no fields, so each result depends only on the arguments.
 */
package hu.evbeno.plugin.confluence.contentexporter.mapper;

import hu.evbeno.plugin.confluence.contentexporter.model.CreateProfileDto;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfileDto;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;
import hu.evbeno.plugin.confluence.contentexporter.model.FormattingDto;
import hu.evbeno.plugin.confluence.contentexporter.model.HeaderFooter;
import hu.evbeno.plugin.confluence.contentexporter.model.HeaderFooterDto;
import hu.evbeno.plugin.confluence.contentexporter.model.Margin;
import hu.evbeno.plugin.confluence.contentexporter.model.MarginDto;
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
import hu.evbeno.plugin.confluence.contentexporter.model.UpdateProfileDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExportProfileMapperImpl implements ExportProfileMapper {

    /**
     * Copies id, name and space as they are and converts the formatting tree. A profile whose
     * formatting is null yields a DTO with null formatting, not an empty FormattingDto.
     */
    @Override
    public ExportProfileDto exportProfileToExportProfileDto(ExportProfile exportProfile) {
        if ( exportProfile == null ) {
            return null;
        }

        ExportProfileDto exportProfileDto = new ExportProfileDto();

        exportProfileDto.setId( exportProfile.getId() );
        exportProfileDto.setName( exportProfile.getName() );
        exportProfileDto.setSpace( exportProfile.getSpace() );
        exportProfileDto.setFormatting( formattingToFormattingDto( exportProfile.getFormatting() ) );

        return exportProfileDto;
    }

    /**
     * Builds a new profile from creation input. No id is copied, so the result carries whatever id
     * a freshly constructed ExportProfile holds.
     */
    @Override
    public ExportProfile createExportProfileDtoToExportProfile(CreateProfileDto createProfileDto) {
        if ( createProfileDto == null ) {
            return null;
        }

        ExportProfile exportProfile = new ExportProfile();

        exportProfile.setName( createProfileDto.getName() );
        exportProfile.setFormatting( formattingDtoToFormatting( createProfileDto.getFormatting() ) );
        exportProfile.setSpace( createProfileDto.getSpace() );

        return exportProfile;
    }

    /**
     * Maps each element through exportProfileToExportProfileDto, keeping order and size, and a
     * null element becomes a null entry. A null list returns null, while an empty list returns a
     * new empty list.
     */
    @Override
    public List<ExportProfileDto> exportProfileListToExportProfileDtoList(List<ExportProfile> exportProfileList) {
        if ( exportProfileList == null ) {
            return null;
        }

        List<ExportProfileDto> list = new ArrayList<ExportProfileDto>( exportProfileList.size() );
        for ( ExportProfile exportProfile : exportProfileList ) {
            list.add( exportProfileToExportProfileDto( exportProfile ) );
        }

        return list;
    }

    /**
     * Entity-to-DTO copies every field with no presence checks, because flags such as
     * tableOfContents are read through is-getters. Nested objects and enums go through the
     * matching helper, and each helper passes null through.
     */
    @Override
    public FormattingDto formattingToFormattingDto(Formatting formatting) {
        if ( formatting == null ) {
            return null;
        }

        FormattingDto formattingDto = new FormattingDto();

        formattingDto.setFrontCover( formatting.getFrontCover() );
        formattingDto.setBackCover( formatting.getBackCover() );
        formattingDto.setTableOfContents( formatting.isTableOfContents() );
        formattingDto.setTocTitle( formatting.getTocTitle() );
        formattingDto.setTocLevel( formatting.getTocLevel() );
        formattingDto.setTocMode( tocModeToTocModeDto( formatting.getTocMode() ) );
        formattingDto.setPageNumbersArea( pageNumbersAreaToPageNumbersAreaDto( formatting.getPageNumbersArea() ) );
        formattingDto.setStylesheetId( formatting.getStylesheetId() );
        formattingDto.setHeaderFooters( headerFooterListToHeaderFooterDtoList( formatting.getHeaderFooters() ) );
        formattingDto.setPageSettings( pageSettingsToPageSettingsDto( formatting.getPageSettings() ) );
        formattingDto.setUnit( unitToUnitDto( formatting.getUnit() ) );
        formattingDto.setMargins( marginListToMarginDtoList( formatting.getMargins() ) );
        formattingDto.setFontResize( formatting.isFontResize() );
        formattingDto.setBreakWord( formatting.isBreakWord() );
        formattingDto.setSeparatePage( formatting.isSeparatePage() );
        formattingDto.setSelectedFont( formatting.getSelectedFont() );
        // The entity keeps additional fonts as a Long array and the DTO uses a List, so the ids
        // are copied into a new list in the same order.
        formattingDto.setAdditionalFonts( longArrayToLongList( formatting.getAdditionalFonts() ) );
        formattingDto.setHeadingNumbering( formatting.isHeadingNumbering() );

        return formattingDto;
    }

    /**
     * Overwrites name, id and space even when the DTO values are null, so a partial DTO clears
     * those fields. The target must be non-null whenever the DTO is non-null, or the first setter
     * throws NullPointerException. A null DTO leaves the target untouched.
     */
    @Override
    public void updateExportProfileFromDto(UpdateProfileDto updateProfileDto, ExportProfile exportProfile) {
        if ( updateProfileDto == null ) {
            return;
        }

        exportProfile.setName( updateProfileDto.getName() );
        exportProfile.setId( updateProfileDto.getId() );
        // A present formatting DTO is merged into the existing Formatting object, and a new one is
        // created only if none exists, so other references to that object see the change. An
        // absent formatting DTO drops the profile's formatting entirely.
        if ( updateProfileDto.getFormatting() != null ) {
            if ( exportProfile.getFormatting() == null ) {
                exportProfile.setFormatting( new Formatting() );
            }
            updateFormattingFromDto( updateProfileDto.getFormatting(), exportProfile.getFormatting() );
        }
        else {
            exportProfile.setFormatting( null );
        }
        exportProfile.setSpace( updateProfileDto.getSpace() );
    }

    /**
     * onCover is copied only when the DTO supplies it, so otherwise the new HeaderFooter keeps its
     * constructor default for that flag. The six text slots are copied even when null.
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
        if ( headerFooterDto.getOnCover() != null ) {
            headerFooter.setOnCover( headerFooterDto.getOnCover() );
        }

        return headerFooter;
    }

    /**
     * Used by both creation and update. Builds a new list of the same size and order, with null
     * elements becoming null entries.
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
     * Matches constants by name. A DTO constant with no case here falls to default and throws
     * IllegalArgumentException, so any constant added to PageSizeDto needs a case in this switch
     * and in pageSizeToPageSizeDto.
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
     * Uses the same name-for-name matching as the other enum helpers, and an unlisted constant
     * throws IllegalArgumentException.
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
     * Width and height are nullable in the DTO and are narrowed through longValue into the entity.
     * When absent they are skipped and the new PageSettings keeps its default. For example, a DTO
     * with size A4, no width or height and PORTRAIT yields PageSettings holding A4 and PORTRAIT
     * with default dimensions.
     */
    protected PageSettings pageSettingsDtoToPageSettings(PageSettingsDto pageSettingsDto) {
        if ( pageSettingsDto == null ) {
            return null;
        }

        PageSettings pageSettings = new PageSettings();

        pageSettings.setSize( pageSizeDtoToPageSize( pageSettingsDto.getSize() ) );
        if ( pageSettingsDto.getWidth() != null ) {
            pageSettings.setWidth( pageSettingsDto.getWidth().longValue() );
        }
        if ( pageSettingsDto.getHeight() != null ) {
            pageSettings.setHeight( pageSettingsDto.getHeight().longValue() );
        }
        pageSettings.setOrientation( pageOrientationDtoToPageOrientation( pageSettingsDto.getOrientation() ) );

        return pageSettings;
    }

    /**
     * Maps the three unit constants by name, and an unlisted one throws IllegalArgumentException.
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
     * Each side is converted from its nullable DTO number with doubleValue, and a missing side is
     * skipped and keeps the new Margin's default. So a DTO with only top set to 10 produces a
     * Margin whose top is 10.0, while the other three sides keep their defaults.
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
     * Keeps list order, and null elements become null entries in the new list.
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
     * Maps the TOC mode constants by name, and an unlisted constant throws
     * IllegalArgumentException.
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
     * The DTO enum and the model enum have different type names but share constant names, and the
     * match is made on those. An unlisted constant throws IllegalArgumentException.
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
     * Matches the end-of-numbering constants by name, and an unlisted constant throws
     * IllegalArgumentException.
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
     * Both ends are converted separately, so a DTO with only numbersFrom set yields an area whose
     * numbersTo is null.
     */
    protected PageNumbersArea pageNumbersAreaDtoToPageNumbersArea(PageNumbersAreaDto pageNumbersAreaDto) {
        if ( pageNumbersAreaDto == null ) {
            return null;
        }

        PageNumbersArea pageNumbersArea = new PageNumbersArea();

        pageNumbersArea.setNumbersFrom( pageNumbersFromDtoToPageNumbersAreaFrom( pageNumbersAreaDto.getNumbersFrom() ) );
        pageNumbersArea.setNumbersTo( pageNumbersToDtoToPageNumbersAreaTo( pageNumbersAreaDto.getNumbersTo() ) );

        return pageNumbersArea;
    }

    /**
     * Copies list elements into a new array of exactly list.size() in iteration order, so later
     * changes to the DTO list do not reach the entity's array.
     */
    protected Long[] longListToLongArray(List<Long> list) {
        if ( list == null ) {
            return null;
        }

        Long[] array = new Long[ list.size() ];
        int i = 0;
        for ( Long value : list ) {
            array[i] = value;
            i++;
        }

        return array;
    }

    /**
     * Within this class it is called only while creating a profile. The nullable wrapper fields
     * (tableOfContents, stylesheetId, tocLevel, fontResize, breakWord, separatePage,
     * headingNumbering) are copied only when present and otherwise leave the new Formatting's
     * defaults. Object, string and enum fields are assigned even when null, which simply stores
     * null.
     */
    protected Formatting formattingDtoToFormatting(FormattingDto formattingDto) {
        if ( formattingDto == null ) {
            return null;
        }

        Formatting formatting = new Formatting();

        formatting.setFrontCover( formattingDto.getFrontCover() );
        formatting.setBackCover( formattingDto.getBackCover() );
        if ( formattingDto.getTableOfContents() != null ) {
            formatting.setTableOfContents( formattingDto.getTableOfContents() );
        }
        if ( formattingDto.getStylesheetId() != null ) {
            formatting.setStylesheetId( formattingDto.getStylesheetId() );
        }
        formatting.setHeaderFooters( headerFooterDtoListToHeaderFooterList( formattingDto.getHeaderFooters() ) );
        formatting.setPageSettings( pageSettingsDtoToPageSettings( formattingDto.getPageSettings() ) );
        formatting.setUnit( unitDtoToUnit( formattingDto.getUnit() ) );
        formatting.setMargins( marginDtoListToMarginList( formattingDto.getMargins() ) );
        if ( formattingDto.getTocLevel() != null ) {
            formatting.setTocLevel( formattingDto.getTocLevel() );
        }
        formatting.setTocMode( tocModeDtoToTocMode( formattingDto.getTocMode() ) );
        formatting.setPageNumbersArea( pageNumbersAreaDtoToPageNumbersArea( formattingDto.getPageNumbersArea() ) );
        if ( formattingDto.getFontResize() != null ) {
            formatting.setFontResize( formattingDto.getFontResize() );
        }
        if ( formattingDto.getBreakWord() != null ) {
            formatting.setBreakWord( formattingDto.getBreakWord() );
        }
        if ( formattingDto.getSeparatePage() != null ) {
            formatting.setSeparatePage( formattingDto.getSeparatePage() );
        }
        formatting.setTocTitle( formattingDto.getTocTitle() );
        formatting.setSelectedFont( formattingDto.getSelectedFont() );
        formatting.setAdditionalFonts( longListToLongArray( formattingDto.getAdditionalFonts() ) );
        if ( formattingDto.getHeadingNumbering() != null ) {
            formatting.setHeadingNumbering( formattingDto.getHeadingNumbering() );
        }

        return formatting;
    }

    /**
     * Reverses tocModeDtoToTocMode. The two switches must list the same constants, or a value
     * fails in one direction with IllegalArgumentException.
     */
    protected TocModeDto tocModeToTocModeDto(TocMode tocMode) {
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
     * Entity-to-DTO mapping of where numbering starts, by constant name; an unlisted constant
     * throws IllegalArgumentException.
     */
    protected PageNumbersFromDto pageNumbersAreaFromToPageNumbersFromDto(PageNumbersAreaFrom pageNumbersAreaFrom) {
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
     * Entity-to-DTO mapping of where numbering ends, by constant name; an unlisted constant throws
     * IllegalArgumentException.
     */
    protected PageNumbersToDto pageNumbersAreaToToPageNumbersToDto(PageNumbersAreaTo pageNumbersAreaTo) {
        if ( pageNumbersAreaTo == null ) {
            return null;
        }

        PageNumbersToDto pageNumbersToDto;

        switch ( pageNumbersAreaTo ) {
            case LAST_EXPORTED_PAGE: pageNumbersToDto = PageNumbersToDto.LAST_EXPORTED_PAGE;
                break;
            case BACK_COVER_PAGE: pageNumbersToDto = PageNumbersToDto.BACK_COVER_PAGE;
                break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + pageNumbersAreaTo );
        }

        return pageNumbersToDto;
    }

    /**
     * Mirrors pageNumbersAreaDtoToPageNumbersArea: each end is converted separately and a null end
     * stays null.
     */
    protected PageNumbersAreaDto pageNumbersAreaToPageNumbersAreaDto(PageNumbersArea pageNumbersArea) {
        if ( pageNumbersArea == null ) {
            return null;
        }

        PageNumbersAreaDto pageNumbersAreaDto = new PageNumbersAreaDto();

        pageNumbersAreaDto.setNumbersFrom( pageNumbersAreaFromToPageNumbersFromDto( pageNumbersArea.getNumbersFrom() ) );
        pageNumbersAreaDto.setNumbersTo( pageNumbersAreaToToPageNumbersToDto( pageNumbersArea.getNumbersTo() ) );

        return pageNumbersAreaDto;
    }

    /**
     * onCover is read through a boolean is-getter and always written, so this direction always
     * fills the DTO flag even though the opposite direction treats it as optional.
     */
    protected HeaderFooterDto headerFooterToHeaderFooterDto(HeaderFooter headerFooter) {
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
     * Keeps order and size, and null elements become null entries.
     */
    protected List<HeaderFooterDto> headerFooterListToHeaderFooterDtoList(List<HeaderFooter> headerFooters) {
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
     * Reverses pageSizeDtoToPageSize, so both switches must change together whenever PageSize
     * gains or loses a constant.
     */
    protected PageSizeDto pageSizeToPageSizeDto(PageSize pageSize) {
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
     * Entity-to-DTO orientation by constant name; an unlisted constant throws
     * IllegalArgumentException.
     */
    protected PageOrientationDto pageOrientationToPageOrientationDto(PageOrientation pageOrientation) {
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
     * Dimensions are always written, narrowed to long by the cast, whatever the size constant is.
     * So the DTO never carries a missing width or height, even though the opposite direction
     * treats both as optional.
     */
    protected PageSettingsDto pageSettingsToPageSettingsDto(PageSettings pageSettings) {
        if ( pageSettings == null ) {
            return null;
        }

        PageSettingsDto pageSettingsDto = new PageSettingsDto();

        pageSettingsDto.setSize( pageSizeToPageSizeDto( pageSettings.getSize() ) );
        pageSettingsDto.setWidth( (long) pageSettings.getWidth() );
        pageSettingsDto.setHeight( (long) pageSettings.getHeight() );
        pageSettingsDto.setOrientation( pageOrientationToPageOrientationDto( pageSettings.getOrientation() ) );

        return pageSettingsDto;
    }

    /**
     * Entity-to-DTO unit by constant name; an unlisted constant throws IllegalArgumentException.
     */
    protected UnitDto unitToUnitDto(Unit unit) {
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
     * Each side is turned into a BigDecimal with BigDecimal.valueOf, and all four sides are
     * written even when zero, so the DTO never has a null side. The reverse helper reads them back
     * with doubleValue.
     */
    protected MarginDto marginToMarginDto(Margin margin) {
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
     * Keeps order and size, and null elements become null entries.
     */
    protected List<MarginDto> marginListToMarginDtoList(List<Margin> margins) {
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
     * Copies array elements into a new list with matching capacity and order, keeping null
     * elements.
     */
    protected List<Long> longArrayToLongList(Long[] array) {
        if ( array == null ) {
            return null;
        }

        List<Long> list = new ArrayList<Long>( array.length );
        for ( Long value : array ) {
            list.add( value );
        }

        return list;
    }

    /**
     * Merges into an existing PageSettings. Size and orientation are overwritten even with null,
     * while width and height keep their current values when the DTO omits them. For example, a
     * target of LETTER 8 by 11 updated with size A4 and no dimensions ends up A4 with width 8 and
     * height 11.
     */
    protected void updatePageSettingsFromDto(PageSettingsDto pageSettingsDto, PageSettings mappingTarget) {
        if ( pageSettingsDto == null ) {
            return;
        }

        mappingTarget.setSize( pageSizeDtoToPageSize( pageSettingsDto.getSize() ) );
        if ( pageSettingsDto.getWidth() != null ) {
            mappingTarget.setWidth( pageSettingsDto.getWidth().longValue() );
        }
        if ( pageSettingsDto.getHeight() != null ) {
            mappingTarget.setHeight( pageSettingsDto.getHeight().longValue() );
        }
        mappingTarget.setOrientation( pageOrientationDtoToPageOrientation( pageSettingsDto.getOrientation() ) );
    }

    /**
     * Both ends are overwritten, so a DTO with numbersTo null clears the target's end value.
     */
    protected void updatePageNumbersAreaFromDto(PageNumbersAreaDto pageNumbersAreaDto, PageNumbersArea mappingTarget) {
        if ( pageNumbersAreaDto == null ) {
            return;
        }

        mappingTarget.setNumbersFrom( pageNumbersFromDtoToPageNumbersAreaFrom( pageNumbersAreaDto.getNumbersFrom() ) );
        mappingTarget.setNumbersTo( pageNumbersToDtoToPageNumbersAreaTo( pageNumbersAreaDto.getNumbersTo() ) );
    }

    /**
     * Merges a formatting DTO into an existing Formatting, field by field. Covers, unit, tocMode,
     * tocTitle, selectedFont and additionalFonts are always overwritten, so a null clears them.
     * The nullable wrapper flags, stylesheetId and tocLevel keep the target's current value when
     * the DTO omits them.
     */
    protected void updateFormattingFromDto(FormattingDto formattingDto, Formatting mappingTarget) {
        if ( formattingDto == null ) {
            return;
        }

        mappingTarget.setFrontCover( formattingDto.getFrontCover() );
        mappingTarget.setBackCover( formattingDto.getBackCover() );
        if ( formattingDto.getTableOfContents() != null ) {
            mappingTarget.setTableOfContents( formattingDto.getTableOfContents() );
        }
        if ( formattingDto.getStylesheetId() != null ) {
            mappingTarget.setStylesheetId( formattingDto.getStylesheetId() );
        }
        // When the target already has a header/footer list, that list is cleared and refilled in
        // place, so the same list instance stays attached. A null DTO list instead detaches it.
        // Clearing and refilling needs a modifiable list, or the list throws
        // UnsupportedOperationException.
        if ( mappingTarget.getHeaderFooters() != null ) {
            List<HeaderFooter> headerFooters = headerFooterDtoListToHeaderFooterList( formattingDto.getHeaderFooters() );
            if ( headerFooters != null ) {
                mappingTarget.getHeaderFooters().clear();
                mappingTarget.getHeaderFooters().addAll( headerFooters );
            }
            else {
                mappingTarget.setHeaderFooters( null );
            }
        }
        else {
            // With no existing list, a new one is attached only if the DTO provides one, so a null
            // DTO list leaves the target's null as it is.
            List<HeaderFooter> headerFooters = headerFooterDtoListToHeaderFooterList( formattingDto.getHeaderFooters() );
            if ( headerFooters != null ) {
                mappingTarget.setHeaderFooters( headerFooters );
            }
        }
        // Follows the same reuse-or-create rule as the profile's formatting. An existing
        // PageSettings is merged in place and keeps any omitted width and height, and a missing
        // DTO section removes the page settings.
        if ( formattingDto.getPageSettings() != null ) {
            if ( mappingTarget.getPageSettings() == null ) {
                mappingTarget.setPageSettings( new PageSettings() );
            }
            updatePageSettingsFromDto( formattingDto.getPageSettings(), mappingTarget.getPageSettings() );
        }
        else {
            mappingTarget.setPageSettings( null );
        }
        mappingTarget.setUnit( unitDtoToUnit( formattingDto.getUnit() ) );
        // Margins follow the header/footer rule: refilled in place when a list exists, set to null
        // when the DTO omits them, and attached new when the target had none.
        if ( mappingTarget.getMargins() != null ) {
            List<Margin> margins = marginDtoListToMarginList( formattingDto.getMargins() );
            if ( margins != null ) {
                mappingTarget.getMargins().clear();
                mappingTarget.getMargins().addAll( margins );
            }
            else {
                mappingTarget.setMargins( null );
            }
        }
        else {
            List<Margin> margins = marginDtoListToMarginList( formattingDto.getMargins() );
            if ( margins != null ) {
                mappingTarget.setMargins( margins );
            }
        }
        if ( formattingDto.getTocLevel() != null ) {
            mappingTarget.setTocLevel( formattingDto.getTocLevel() );
        }
        mappingTarget.setTocMode( tocModeDtoToTocMode( formattingDto.getTocMode() ) );
        // An existing PageNumbersArea is reused and both of its ends are overwritten, and omitting
        // the section in the DTO removes it.
        if ( formattingDto.getPageNumbersArea() != null ) {
            if ( mappingTarget.getPageNumbersArea() == null ) {
                mappingTarget.setPageNumbersArea( new PageNumbersArea() );
            }
            updatePageNumbersAreaFromDto( formattingDto.getPageNumbersArea(), mappingTarget.getPageNumbersArea() );
        }
        else {
            mappingTarget.setPageNumbersArea( null );
        }
        if ( formattingDto.getFontResize() != null ) {
            mappingTarget.setFontResize( formattingDto.getFontResize() );
        }
        if ( formattingDto.getBreakWord() != null ) {
            mappingTarget.setBreakWord( formattingDto.getBreakWord() );
        }
        if ( formattingDto.getSeparatePage() != null ) {
            mappingTarget.setSeparatePage( formattingDto.getSeparatePage() );
        }
        mappingTarget.setTocTitle( formattingDto.getTocTitle() );
        mappingTarget.setSelectedFont( formattingDto.getSelectedFont() );
        // Additional fonts are replaced by a new array on every update rather than merged, and a
        // null DTO list clears them.
        mappingTarget.setAdditionalFonts( longListToLongArray( formattingDto.getAdditionalFonts() ) );
        if ( formattingDto.getHeadingNumbering() != null ) {
            mappingTarget.setHeadingNumbering( formattingDto.getHeadingNumbering() );
        }
    }
}
