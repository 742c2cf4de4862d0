/*
 * A PhoneStateListener that turns telephony callbacks into Handler messages. What 0 carries a
 * signal level in arg1, what 1 means the cell location changed (read it with getLastLocation),
 * what 2 carries the service state in arg1, and what 3 is sent by the subclass when cell infos
 * change. getInstance returns PhoneStateListenerNew when the setting asks for it and the device
 * supports it, and the base class otherwise. Messages are sent only while a handler is set,
 * between setHandler and stop.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import java.util.List;

public class PhoneStateListenerCommon extends PhoneStateListener
{
	private Handler handler = null;
	private CellLocation cellLocation = null;
	
	// new API
	protected List cellInfos = null;

	public static PhoneStateListenerCommon getInstance(Context context)
	{
	    PhoneStateListenerCommon pslc;
	    
	    Log.debug("PSLC", "getInstance: wantnew: " + Settings.isNewCellApi(context) +
	        " have: " + haveNewAPI());
	    
	    // getNewInstance checks haveNewAPI again and returns null in its else branch, and this
	    // method passes that result through unchanged.
	    if (wantAndHaveNewAPI(context))
	    {
	        pslc = getNewInstance();
	        Log.debug("PSLC", "getInstance: use new API");
	    }
	    else
	    {
    	    pslc = getOldInstance();
            Log.debug("PSLC", "getInstance: use old API");
	    }
	        
	    return pslc;
	}
	
	private static PhoneStateListenerCommon getNewInstance()
	{
	    PhoneStateListenerCommon pslc = null;
	    
        if (haveNewAPI())
        {
            // instantiated by name so the class is only loaded when the API exists
            pslc = (PhoneStateListenerNew)ReflectionUtil.newInstance(PackageNameProvider.getBasePackage() + ".PhoneStateListenerNew");
            Log.debug("PSLC", "getNewInstance: got: " + (pslc != null));
        }
        else
        {
            Log.debug("PSLC", "getNewInstance: not available");
        }
	    
        return pslc;
	}

    public static boolean wantAndHaveNewAPI(Context context)
	{
	    return Settings.isNewCellApi(context) && haveNewAPI();
	}

    public static boolean isNewInstance(PhoneStateListenerCommon pslc)
    {
        // Because of short-circuiting, PhoneStateListenerNew.class is only evaluated when the API
        // exists. The exact-class comparison excludes any further subclasses.
        return (pslc != null
            && haveNewAPI()
            && (PhoneStateListenerNew.class.equals(pslc.getClass())));
    }
    
    
    private static PhoneStateListenerCommon getOldInstance()
	{
	    Log.debug("PSLC", "getOldInstance");
	    return new PhoneStateListenerCommon();
	}

    public static boolean haveNewAPI()
	{
        return DeviceCapabilities.isSupported() && TelephonyCapabilities.isCellInfoSupported(); 
	}

    protected Handler getHandler()
	{
		return handler;
	}
	
	public final CellLocation getLastLocation()
	{
		return cellLocation;
	}

	public final List getLastCellInfos()
	{
	    return cellInfos;
	}

	@Override
	public void onCellLocationChanged (CellLocation location)
	{
		if (handler != null)
		{
			// The location is stored only while a handler is set, so after stop getLastLocation
			// keeps returning the last value seen before stopping.
			cellLocation = location;
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onServiceStateChanged (ServiceState serviceState)
	{
		if (handler != null)
		{
			// arg1 carries ServiceState.getState() and arg2 is unused (0).
			Message msg = handler.obtainMessage(2, serviceState.getState(), 0);
			handler.sendMessage(msg);
		}
	}

    // deprecated
	@Override
	public void onSignalStrengthChanged(int asu)
	{
        Log.debug("PSLC", "ossc old: asu: " + asu);
        
		// The deprecated ASU callback is converted to the same level scale as the newer callback,
		// so the handler gets a comparable what 0 from either path.
		onSignalStrengthChangedAux(SignalStrengthUtil.levelFromAsu(asu));
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength)
	{
	    int level;
	    
	    String utext;
	    
	    // isGsm decides between the GSM conversion and the CDMA conversion, which uses dBm and
	    // Ec/Io.
	    if (signalStrength.isGsm())
	    {
	        level = SignalStrengthUtil.levelFromGsm(signalStrength.getGsmSignalStrength());
	        utext = "ossc new: gsm: " + signalStrength.getGsmSignalStrength() + " level " + level;  
	    }
	    else
	    {
	        // cdma
	        level = SignalStrengthUtil.levelFromCdma(signalStrength.getCdmaDbm(), signalStrength.getCdmaEcio());
	        utext = "ossc new: cdma: " + signalStrength.getGsmSignalStrength() + " level " + level;  
	    }
	    
        Log.debug("PSLC", utext);
     
	    onSignalStrengthChangedAux(level);
	}

    protected void onSignalStrengthChangedAux(int level)
    {
        if (handler != null)
        {
            // Every signal path ends here, with the level in arg1.
            Message msg = handler.obtainMessage(0, level, 0);
            handler.sendMessage(msg);
        }
    }

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	/**
	 * Must follow setHandler; a second call throws NullPointerException because handler is null by
	 * then. Pending messages 0 to 3 are dropped so none are delivered after stopping.
	 */
	public void stop()
	{
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		handler = null;
	}
}
