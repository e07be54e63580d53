/*
 * Turns cover pages into DTOs, one at a time or as a list; the generated list method maps each
 * element through coverPageToCoverPageDto, and callers reach both through the shared INSTANCE.
 */
package hu.evbeno.plugin.confluence.contentexporter.mapper;

import hu.evbeno.plugin.confluence.contentexporter.model.CoverPage;
import hu.evbeno.plugin.confluence.contentexporter.model.CoverPageDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface CoverPageMapper {

    CoverPageMapper INSTANCE = Mappers.getMapper(CoverPageMapper.class);

    CoverPageDto coverPageToCoverPageDto(CoverPage coverPage);

    List<CoverPageDto> coverPageListToCoverPageDtoList(List<CoverPage> coverPages);
}
