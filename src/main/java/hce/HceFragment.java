package hce;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.LayoutIds;

import com.selletor.dse.ebridge.acme.common.discovery.BaseDiscoveryFragment;

/**
 * Discovery tab fragment that inflates its own layout and reports a fixed discovery type to the base
 * discovery fragment.
 */
public class HceFragment extends BaseDiscoveryFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.DISCOVERY_TAB, container, false);
    }

    @Override
    public int getDiscoveryType()
    {
        return 4;
    }
}
