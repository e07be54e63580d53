package hu.evbeno.plugin.confluence.contentexporter.mapper;

import hu.evbeno.plugin.confluence.contentexporter.model.CreateProfileDto;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfileDto;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;
import hu.evbeno.plugin.confluence.contentexporter.model.FormattingDto;
import hu.evbeno.plugin.confluence.contentexporter.model.UpdateProfileDto;

import java.util.List;

import org.mapstruct.MappingTarget;
import org.mapstruct.factory.Mappers;

/**
 * Export profiles between the model and the DTOs. The implementation, ExportProfileMapperImpl, is
 * kept in the sources, so this interface carries no @Mapper and the processor leaves it alone;
 * Mappers.getMapper finds the implementation by its name.
 */
public interface ExportProfileMapper {

    ExportProfileMapper INSTANCE = Mappers.getMapper(ExportProfileMapper.class);

    ExportProfileDto exportProfileToExportProfileDto(ExportProfile exportProfile);

    ExportProfile createExportProfileDtoToExportProfile(CreateProfileDto createProfileDto);

    List<ExportProfileDto> exportProfileListToExportProfileDtoList(List<ExportProfile> exportProfileList);

    FormattingDto formattingToFormattingDto(Formatting formatting);

    void updateExportProfileFromDto(UpdateProfileDto updateProfileDto, @MappingTarget ExportProfile exportProfile);
}
