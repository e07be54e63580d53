/*
 * Serves the /profiles REST resource, which lists, reads, creates, updates and deletes export
 * profiles. Each profile is either global (no space) or tied to a space key, and that choice picks
 * the permission check. Global profiles need Confluence admin to change, space profiles need space
 * admin, and reading a space profile needs space view. Create and update run the check, then DTO
 * validation, then map through ExportProfileMapper and save via ExportProfileService. Lookups and
 * deletes go straight to ExportProfileRepository. Unknown ids raise NotFoundException.
 */
package hu.evbeno.plugin.confluence.contentexporter.newcontrollers;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.exception.BadRequestException;
import hu.evbeno.plugin.confluence.contentexporter.exception.NotFoundException;
import hu.evbeno.plugin.confluence.contentexporter.mapper.ExportProfileMapper;
import hu.evbeno.plugin.confluence.contentexporter.model.CreateProfileDto;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfileDto;
import hu.evbeno.plugin.confluence.contentexporter.model.UpdateProfileDto;
import hu.evbeno.plugin.confluence.contentexporter.server.api.ProfilesApi;
import hu.evbeno.plugin.confluence.contentexporter.service.ExportProfileService;
import hu.evbeno.plugin.confluence.contentexporter.service.PermissionService;
import hu.evbeno.plugin.confluence.contentexporter.util.DtoValidatorHelper;
import hu.evbeno.plugin.confluence.contentexporter.util.ResponseHandler;

import jakarta.inject.Inject;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
@Path("/profiles")
public class ProfileController implements ProfilesApi {

    private final ExportProfileService exportProfileService;
    private final ExportProfileRepository profileRepository;
    private final PermissionService permissionService;

    @Inject
    public ProfileController(ExportProfileService exportProfileService, ExportProfileRepository profileRepository, PermissionService permissionService) {
        this.exportProfileService = exportProfileService;
        this.profileRepository = profileRepository;
        this.permissionService = permissionService;
    }

    @Override
    public Response profilesGlobalGet() {
        // Returns the profiles that have no space, mapped to DTOs in one list call.
        List<ExportProfile> profiles = profileRepository.findGlobals();
        List<ExportProfileDto> response = ExportProfileMapper.INSTANCE.exportProfileListToExportProfileDtoList(profiles);
        return Response.ok(response).build();
    }

    @Override
    public Response profilesPost(CreateProfileDto createProfileDto) {
        // The permission check runs before validation, so an unauthorised caller is rejected
        // whatever the body holds. A body with a null space creates a global profile and needs
        // Confluence admin.
        if (createProfileDto.getSpace() == null) {
            permissionService.checkCurrentUserHasConfluenceAdminPermission();
        } else {
            permissionService.checkCurrentUserHasSpaceAdminPermission(createProfileDto.getSpace());
        }

        // Validation only runs once the caller is authorised, so an invalid body from an admin
        // gets a validation error rather than a permission one.
        DtoValidatorHelper.validate(createProfileDto);

        ExportProfile profile = ExportProfileMapper.INSTANCE.createExportProfileDtoToExportProfile(createProfileDto);
        // The response is mapped from the entity that saveProfile returns, not from the unsaved
        // one, so it reflects what was persisted.
        ExportProfileDto response = ExportProfileMapper.INSTANCE.exportProfileToExportProfileDto(exportProfileService.saveProfile(profile));

        return Response.ok(response).build();
    }

    @Override
    public Response profilesProfileIdDelete(Long profileId) {
        ExportProfile profile = profileRepository.getById(profileId);

        // A missing id fails with NotFoundException before any permission check, carrying the id
        // as a message parameter.
        if (profile == null) {
            throw new NotFoundException("cex.profile.error.notFound", Map.entry("id", profileId));
        }

        // The check uses the stored profile's space, so the caller cannot choose which permission
        // applies.
        if (profile.getSpace() == null) {
            permissionService.checkCurrentUserHasConfluenceAdminPermission();
        } else {
            permissionService.checkCurrentUserHasSpaceAdminPermission(profile.getSpace());
        }

        // Deletion returns the shared no-content response instead of a body.
        profileRepository.delete(profile);
        return ResponseHandler.NO_CONTENT_RESPONSE;
    }

    @Override
    public Response profilesProfileIdGet(Long profileId) {
        ExportProfile profile = profileRepository.getById(profileId);

        if (profile == null) {
            throw new NotFoundException("cex.profile.error.notFound", Map.entry("id", profileId));
        }

        // A global profile skips this check, so only space profiles require space view permission
        // to read.
        if (profile.getSpace() != null) {
            permissionService.checkCurrentUserHasSpaceViewPermission(profile.getSpace());
        }

        ExportProfileDto response = ExportProfileMapper.INSTANCE.exportProfileToExportProfileDto(profile);
        return Response.ok(response).build();
    }

    @Override
    public Response profilesProfileIdPut(Long profileId, UpdateProfileDto updateProfileDto) {
        // First check: authority over the space named in the body, which is the space the profile
        // will end up in.
        if (updateProfileDto.getSpace() == null) {
            permissionService.checkCurrentUserHasConfluenceAdminPermission();
        } else {
            permissionService.checkCurrentUserHasSpaceAdminPermission(updateProfileDto.getSpace());
        }

        DtoValidatorHelper.validate(updateProfileDto);

        // The path id must match the body id. For example, PUT /profiles/5 with a body id of 6
        // fails with BadRequestException. Objects.equals also rejects a null body id.
        if (!Objects.equals(profileId, updateProfileDto.getId())) {
            throw new BadRequestException("cex.profile.error.invalid");
        }

        ExportProfile profile = profileRepository.getById(profileId);

        if (profile == null) {
            throw new NotFoundException("cex.profile.error.notFound", Map.entry("id", profileId));
        }

        // Second check: authority over the space the profile is in now. Together with the first
        // check, moving a profile from space A to space B needs admin on both A and B. Moving it
        // to or from global also needs Confluence admin.
        if (profile.getSpace() == null) {
            permissionService.checkCurrentUserHasConfluenceAdminPermission();
        } else {
            permissionService.checkCurrentUserHasSpaceAdminPermission(profile.getSpace());
        }

        // Copies the DTO's values onto the loaded entity in place, so the save below updates this
        // existing profile.
        ExportProfileMapper.INSTANCE.updateExportProfileFromDto(updateProfileDto, profile);

        ExportProfileDto response = ExportProfileMapper.INSTANCE.exportProfileToExportProfileDto(exportProfileService.saveProfile(profile));
        return Response.ok(response).build();
    }

    @Override
    public Response profilesSpaceSpaceKeyGet(String spaceKey) {
        permissionService.checkCurrentUserHasSpaceViewPermission(spaceKey);
        // Space view permission is checked before the repository is queried.
        List<ExportProfile> profiles = profileRepository.findAllInSpace(spaceKey);
        List<ExportProfileDto> response = ExportProfileMapper.INSTANCE.exportProfileListToExportProfileDtoList(profiles);
        return Response.ok(response).build();
    }
}
