package elreno.service;

import com.melrera.elreno.fan360.enums.OrganizationRelationshipDirectionTypeCode;
import com.melrera.elreno.fan360.enums.OrganizationRelationshipTypeTypeCode;
import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.util.List;

import elreno.task.SimpleAsyncCallbackTask;

/**
 * Organization lookups. A mnemonic lookup returns a list, so callers must handle several matches
 * or none.
 */
public interface OrganizationService {

    /**
     * The result is a list even for a single mnemonic.
     */
    SimpleAsyncCallbackTask<List<Organization>> getOrganizationByMnemonic(String mnemonic,
                                                                          ServiceCallback<List<Organization>> callback);

    /**
     * Enum types are optional (either used together or not). It's either all organization
     * relationships, the organization relationship of a specific type, or the organization
     * relationship with a specific direction. In short, either all optional data is set, or none of
     * it.
     *
     * @param orgId            the organization id to fetch relationships
     * @param propertyTypeCode (optional)
     * @param associationsCode (optional)
     * @param callback         the task to receive the list of organization relationships
     * @return the task that will execute the request
     */
    SimpleAsyncCallbackTask<List<OrganizationRelationship>> getOrganizationRelationships(
            String orgId, OrganizationRelationshipDirectionTypeCode propertyTypeCode,
            OrganizationRelationshipTypeTypeCode associationsCode,
            ServiceCallback<List<OrganizationRelationship>> callback);
}
