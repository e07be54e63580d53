/*
 * Copies an exporter's ProgressData into a ProgressDataDto, one way only; MapStruct generates the
 * implementation behind the shared INSTANCE.
 */
package hu.evbeno.plugin.confluence.contentexporter.mapper;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ProgressData;
import hu.evbeno.plugin.confluence.contentexporter.model.ProgressDataDto;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface ProgressDataMapper {

    ProgressDataMapper INSTANCE = Mappers.getMapper(ProgressDataMapper.class);

    ProgressDataDto progressDataToProgressDataDto(ProgressData progressData);
}
