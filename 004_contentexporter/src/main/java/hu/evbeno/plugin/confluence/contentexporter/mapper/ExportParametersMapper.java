/*
 * Converts export parameters and each nested part of them from the model to DTOs: output format,
 * export type, TOC mode, page number areas, headers and footers, page settings, size, orientation,
 * unit and margins. It also copies a DTO back onto an existing model object. Each part has its own
 * method, so a caller can convert one piece without building a whole ExportParameters. The reverse
 * direction has only the in-place update, so no method here builds a fresh ExportParameters from a
 * DTO.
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

import java.util.List;

import org.mapstruct.MappingTarget;
import org.mapstruct.factory.Mappers;

/**
 * Export parameters between the model and the DTO. The implementation, ExportParametersMapperImpl,
 * is kept in the sources, so this interface carries no @Mapper and the processor leaves it alone;
 * Mappers.getMapper finds the implementation by its name.
 */
public interface ExportParametersMapper {

    /**
     * Resolved once, when the interface is first initialized; if ExportParametersMapperImpl cannot
     * be loaded, getMapper fails at that point rather than at the first mapping call.
     */
    ExportParametersMapper INSTANCE = Mappers.getMapper(ExportParametersMapper.class);

    ExportParametersDto exportParametersToExportParametersDto(ExportParameters exportParameters);

    OutputFormatDto outputFormatToOutputFormatDto(OutputFormat outputFormat);

    ExportTypeDto exportTypeToExportTypeDto(ExportType exportType);

    TocModeDto tocModeToTocModeDto(TocMode tocMode);

    PageNumbersAreaDto pageNumbersAreaToPageNumbersAreaDto(PageNumbersArea pageNumbersArea);

    /**
     * The model types keep Area in their names while PageNumbersFromDto and PageNumbersToDto drop
     * it, so both naming forms meet in this signature and the next one.
     */
    PageNumbersFromDto pageNumbersAreaFromToPageNumbersFromDto(PageNumbersAreaFrom pageNumbersAreaFrom);

    PageNumbersToDto pageNumbersAreaToToPageNumbersToDto(PageNumbersAreaTo pageNumbersAreaTo);

    HeaderFooterDto headerFooterToHeaderFooterDto(HeaderFooter headerFooter);

    List<HeaderFooterDto> headerFooterListToHeaderFooterDtoList(List<HeaderFooter> headerFooters);

    PageSettingsDto pageSettingsToPageSettingsDto(PageSettings pageSettings);

    PageSizeDto pageSizeToPageSizeDto(PageSize pageSize);

    PageOrientationDto pageOrientationToPageOrientationDto(PageOrientation pageOrientation);

    UnitDto unitToUnitDto(Unit unit);

    MarginDto marginToMarginDto(Margin margin);

    List<MarginDto> marginListToMarginDtoList(List<Margin> margins);

    void updateExportParametersFromDto(ExportParametersDto exportParametersDto, @MappingTarget ExportParameters exportParameters);
}
