/*
 * Forwards a row tap to MusicAdapter's itemClickListener with true, the song at the stored
 * position and that position.
 */
package app.ui.library;

import android.view.View;

public class RowClickListener implements View.OnClickListener
{

    public final MusicAdapter adapter;
    public final int position;


    public RowClickListener(MusicAdapter adapter, int position)
    {
        this.adapter =  adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {

        // Looks the song up at click time, so it comes from the adapter's list as it stands when
        // the row is tapped.
        adapter.itemClickListener.call(true, adapter.songs.get(position), position);
    }
}
