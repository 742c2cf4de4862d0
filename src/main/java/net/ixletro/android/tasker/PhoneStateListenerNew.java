/*
 * Used on devices that support cell info: it copies each reported CellInfo list into the inherited
 * cellInfos field and then sends what 3 to the handler.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.telephony.CellInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PhoneStateListenerNew extends PhoneStateListenerCommon
{
    @Override
    public void onCellInfoChanged(List cellInfos)
    {
        if (cellInfos == null)
            Log.debug("PSLN", "onCellInfoChanged: null");
        else
            Log.debug("PSLN", "onCellInfoChanged: " + cellInfos.size() + " infos");
        
        Handler handler = getHandler();
        if (handler != null)
        {
            // A new list replaces the old one on each call, so getLastCellInfos returns this copy
            // rather than the caller's list. A null input leaves an empty list, and nothing
            // changes while no handler is set.
            this.cellInfos = new LinkedList();
            if (cellInfos != null)
            {
                for (Iterator itr = cellInfos.iterator(); itr.hasNext();)
                {
                    this.cellInfos.add((CellInfo) itr.next());
                }
            }
            handler.sendEmptyMessage(3);
        }
    }
}
