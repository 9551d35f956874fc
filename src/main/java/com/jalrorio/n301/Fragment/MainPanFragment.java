package com.jalrorio.n301.Fragment;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalrorio.n301.PanActivity;
import com.jalrorio.n301.R;

/**
 * The home tab: a PanFragment whose menu holds the notification item with its unread badge, and
 * which answers the search icon of the home tab.
 */
public class MainPanFragment extends PanFragment {

    public int alertCount = 0;
    private TextView badgeTextView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        final MenuItem item = menu.findItem(R.id.menu_notification);
        View actionView = item.getActionView();
        badgeTextView = actionView.findViewById(R.id.notification_badge);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
        setupBadge();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_notification) {
            openPage(5);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            openPage(6);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openPage(int type) {
        Intent intent = new Intent(getActivity(), PanActivity.class);
        intent.putExtra("TYPE", type);
        startActivity(intent);
    }

    /**
     * Shows alertCount on the notification item as MainActivity shows the message count: hidden
     * for 0, the number up to 99, "N" above.
     */
    public void setupBadge() {
        if (badgeTextView != null) {
            if (alertCount == 0) {
                badgeTextView.setVisibility(View.GONE);
            } else {
                badgeTextView.setText(alertCount > 99 ? "N" : String.valueOf(alertCount));
                badgeTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
