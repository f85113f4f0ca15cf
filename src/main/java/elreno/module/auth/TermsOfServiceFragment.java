/*
 * Inflates the terms-of-service layout without attaching it to the container, because the fragment
 * manager attaches the returned view itself.
 */
package elreno.module.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.elreno.core.R;

import elreno.module.BaseModuleFragment;

public class TermsOfServiceFragment extends BaseModuleFragment
{
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.terms_of_service_fragment, container, false);
    }
}
