/*
 * Turns a UserContext and a SpaceExportPermission into DTOs, one way only; MapStruct generates the
 * implementation and may reuse the permission method for any nested property of that type.
 */
package hu.evbeno.plugin.confluence.contentexporter.mapper;

import hu.evbeno.plugin.confluence.contentexporter.model.SpaceExportPermission;
import hu.evbeno.plugin.confluence.contentexporter.model.SpaceExportPermissionDto;
import hu.evbeno.plugin.confluence.contentexporter.model.UserContext;
import hu.evbeno.plugin.confluence.contentexporter.model.UserContextDto;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface UserContextMapper {

    UserContextMapper INSTANCE = Mappers.getMapper(UserContextMapper.class);

    UserContextDto userContextToUserContextDto(UserContext userContext);

    SpaceExportPermissionDto spaceExportPermissionToSpaceExportPermissionDto(SpaceExportPermission spaceExportPermission);
}
