/*
 * Gathers CPU facts once per process. The constructor reads the feature list and architecture from
 * /proc/cpuinfo, the usable CPU set from the kernel's present and possible lists, and each usable
 * core's maximum frequency, then loads the cpufeatures native library behind native_getCpuFamily.
 * getInstance hands out one shared instance, and the getters format or test its cached state.
 * getCpuName and hasFeature call the native family lookup, so the library must already be loaded.
 * isSupportDevice combines the family name with the ABIs reported by Build to accept or reject the
 * device.
 */
package com.bratetix.sdk.media.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class CpuInfo
{
	private static final String TAG = CpuInfo.class.getSimpleName();

   	private static final int GHz = 1000000;
	private static final int MHz = 1000;

	private String mProcessor;
	private String mFeatures;
	private String mArchitecture;
	private int mCpuCount;
	// Holds the maximum per-core frequencies read from cpuinfo_max_freq, in kHz going by the GHz
	// and MHz divisors, and is sorted ascending once built.
	private Vector<Integer> mFrequence = new Vector<Integer>();
	
	private native int native_getCpuFamily();	

	// indexed by the value returned from native_getCpuFamily()
	private static final String[] mCpuFamily = { "Unknown", "ARM", "X86", "MIPS", "ARM64", "X86_64", "MIPS64" };	
	
	private static final int ANDROID_CPU_FAMILY_UNKNOWN	= 0;
	private static final int ANDROID_CPU_FAMILY_ARM 	= 1;
	private static final int ANDROID_CPU_FAMILY_X86 	= 2;
	private static final int ANDROID_CPU_FAMILY_MIPS 	= 3;
	private static final int ANDROID_CPU_FAMILY_ARM64 	= 4;
	private static final int ANDROID_CPU_FAMILY_X86_64 	= 5;
	private static final int ANDROID_CPU_FAMILY_MIPS64 	= 6;

	private static CpuInfo mInstance = null;	

	// The method is synchronized so that two threads calling at once cannot both see null and
	// build two instances.
	public static synchronized CpuInfo getInstance()
	{
		if(mInstance==null)
		{
			Log.d(TAG, "getInstance Create");
			mInstance = new CpuInfo();
		}
		else
		{
			Log.d(TAG, "getInstance Already Created");
		}
		return mInstance;
	}
	
	//constructor
	private CpuInfo()
	{
		StringBuffer buffer = new StringBuffer();
		if(new File("/proc/cpuinfo").exists())
		{
			try 
			{
				BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));

				String line = null;
				while((line=br.readLine())!=null)
				{
					StringTokenizer st = new StringTokenizer(line, ":");
					// Tokens are taken in pairs, so "Features : neon vfp" gives key "Features" and
					// value "neon vfp". A lone token makes the second nextToken throw, which is
					// caught so the next line is still read.
					while(st.hasMoreElements())
					{
						try									
						{
							String key = st.nextToken().trim();
							String value =  st.nextToken().trim();
							if(key.equals("Features"))
								mFeatures = value;
							else if(key.equals("CPU architecture"))
								mArchitecture = value;
						}
						catch(Exception e)
						{
							e.printStackTrace();
							continue;
						}
					}
				}
				br.close();

				br = new BufferedReader(new FileReader(new File("/sys/devices/system/cpu/present")));
				String line_present = br.readLine();
				int present = 0;
				
				if(line_present!=null)
				{
					present = cpulist_parse(line_present);
				}
				br.close();
				
				br = new BufferedReader(new FileReader(new File("/sys/devices/system/cpu/possible")));
				String line_possible = br.readLine();
				int possible = 0;
				
				if(line_possible!=null)
				{
					possible = cpulist_parse(line_possible);					
				}
				br.close();

				// Only CPUs listed as both present and possible are kept. For example, present
				// "0-7" (255) and possible "0-3" (15) give 15, which is four cores.
				present = present & possible;
				Vector<Integer> cpu_list = new Vector<Integer>();
				// Masks are ints, so only CPUs 0 to 31 can be represented.
				for(int i=0; i< 32; i++)
				{
					if(((1<<i) & present) > 0)
					{
						cpu_list.add(new Integer(i));
					}
				}
				mCpuCount = Integer.bitCount(present);
				mFrequence = new Vector<Integer>();
				
				for(Integer cpu:cpu_list)
				{
					File freqFile = new File("/sys/devices/system/cpu/cpu"+cpu.intValue()+"/cpufreq/cpuinfo_max_freq");
					// An offline core may have no cpufreq directory; it is left out of the list.
					if(!freqFile.canRead())
						continue;
					br = new BufferedReader(new FileReader(freqFile));
					String line_freq = br.readLine();
					if(line_freq!=null)
					{
						mFrequence.add(Integer.parseInt(line_freq));
					}
					br.close();
				}
								
				// Ascending order lets getFrequenceWithInt take the last element as the highest
				// and lets getFrequence group equal speeds by comparing neighbours.
				Collections.sort(mFrequence, new FrequenceComparator());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		// This sits outside the try, so the native library is loaded even when reading the system
		// files fails.
		System.loadLibrary("cpufeatures");
	}	
	
	private class FrequenceComparator implements Comparator
	{
		@Override
		public int compare(Object lhs, Object rhs) 
		{
			return ((Integer)lhs).compareTo((Integer)rhs);
		}
	};
	
	private int cpulist_parse(String line_possible)
	{
		// Parses a kernel CPU list such as "0-3" or "0,2" into a bitmask with bit i set for CPU i;
		// "0-3" gives 0b1111 = 15.
		int bits = 0, previous = 0, next = 0;
		boolean use_previous = false;
		boolean use_rang = false;
				
		for(int i = 0; i < line_possible.length() ; i++)
		{
			char c = line_possible.charAt(i);
			// A comma ends the current entry: a range sets every CPU from its start to its end,
			// and a single number sets just that CPU. For example, "0,2" sets bit 0 at the comma
			// and bit 2 at the end, giving 5.
			if(c == ',')
			{
				if(use_previous)
				{
					if(use_rang)
					{
						for(; previous <= next; previous++ )
							bits = cpulist_set( bits, previous );
					}
					else
					{
						bits = cpulist_set(bits, previous);
					}
					use_previous = false;
					use_rang = false;
				}
				continue;
			}
			
			if(c == '-')
			{
				next = 0;
				use_rang = true;
				continue;
			}
			
			if(!use_previous)
			{
				// Multi-digit numbers are built up one digit at a time, so "12" becomes 1 and then
				// 1*10+2.
				previous = c - '0';
				use_previous = true;
				continue;
			}
			if(!use_rang)
			{
				previous = previous * 10 + c - '0';
			}
			else
			{
				next = next * 10 + c - '0';
			}
		}
		// Flushes the last entry, a range or a single CPU.
		if(use_previous)
		{
			if(!use_rang)
				next = previous;
			for(; previous <= next; previous++ )
				bits = cpulist_set( bits, previous );
		}
		return bits;
	}
		
	private int cpulist_set(int bits, int index)
	{
		return bits | (1<<index);
	}

	// CPU Name   text + Neon or VFP
	public String getCpuName()
	{
		if(mProcessor==null)
		{
			// The family index from native code selects the name from mCpuFamily, and the name is
			// cached after the first call.
			mProcessor = mCpuFamily[native_getCpuFamily()];
		}
		
		String ret = mProcessor;
		if(hasFeature("neon"))
			ret += " (Neon)";
		else if(hasFeature("vfp"))
			ret += " (VFP)";

		Log.d(TAG, "CPU : " + ret);
		return ret;
	}

	//check support device
	public boolean isSupportDevice()
	{
		boolean isSupportDevice = true;
		
		String cpuName = getCpuName();
		cpuName = cpuName.toLowerCase();
		
		Log.d(TAG, "cpuName " + cpuName);
		
		// Only the family word is kept, so "ARM (Neon)" becomes "arm" before it is compared.
		if (cpuName.indexOf(' ') > 0)
		{	
			cpuName = cpuName.substring(0, cpuName.indexOf(' '));
		}

		if (cpuName.compareTo("x86") == 0)
		{
			// For these known families a newer SDK level is only logged, and the device is still
			// accepted.
			if (Build.VERSION.SDK_INT > 27)
				Log.e(TAG, "x86 device over 8.1");
		}
		else if (cpuName.compareTo("x86_64") == 0)
		{
			if (Build.VERSION.SDK_INT > 27)
				Log.e(TAG, "x86_64 device over 8.1");
		}
		else if (cpuName.compareTo("arm64") == 0)
		{
			if (Build.VERSION.SDK_INT > 27)
				Log.e(TAG, "arm64 device over 8.1");
		}
		else if (cpuName.compareTo("arm") == 0)
		{
			if (Build.VERSION.SDK_INT > 27)
				Log.e(TAG, "arm device over 8.1");
		}
		else
		{
			Log.e(TAG, "unsupported device:" + cpuName);
			return false;
		}		
		
		String abi = null;
		if (Build.VERSION.SDK_INT >= 21)
		{
			abi = "";
			for (int i = 0; i < Build.SUPPORTED_ABIS.length; ++i)
			{
				abi += Build.SUPPORTED_ABIS[i];
				if (i < Build.SUPPORTED_ABIS.length - 1)
					abi += ",";					
			}
		}
		else
		{
			abi = Build.CPU_ABI + "," + Build.CPU_ABI2;
		}
		
		Log.d(TAG, "abi " + abi);
				
		// Only the prefix of the joined string is tested, so the result rests on the first ABI
		// listed; for example, "arm64-v8a,armeabi-v7a" passes on its first entry.
		if(!abi.startsWith("arm64-v8a") && !abi.startsWith("armeabi-v7a") && !abi.startsWith("x86") && !abi.startsWith("x86_64"))
		{
			Log.e(TAG, "unsupported abi:" + abi);
			return false;
		}
		  
		return isSupportDevice;
	}
	
	// Frequence for String Vector
	public Vector<String> getFrequence()
	{
		Vector<String> ret = new Vector<String>();
		String prevString = "";
		int count = 0;
		
		// Neighbouring cores with the same formatted speed are counted together: 1800000, 1800000
		// and 2400000 kHz give "1.8GHz, 2Cores" and "2.4GHz, 1Core". Values under 1000000 are
		// shown in MHz, so 800000 gives "800MHz".
		for(Iterator i = mFrequence.iterator(); i.hasNext();)
		{
			Integer freq = (Integer)i.next();
			String curString = null;
			String freqString = null;			
			if(freq.intValue()>=GHz)
			{
				freqString = String.format("%1.1fGHz", (float)freq.intValue()/GHz);
			}
			else
			{
				freqString = String.format("%dMHz", freq.intValue()/MHz);
			}
			
			if(prevString.length()==0)
				prevString = freqString;
			else if(!prevString.equals(freqString))
			{
				curString = prevString+", "+count+"Core";
				if(count >1)
					curString += "s";
				ret.add(curString);
				prevString = freqString;
				count = 0;
			}
			count++;				
		}
		// The last group is added after the loop ends; with no frequencies at all this adds ",
		// 0Core".
		prevString += ", "+count+"Core";
		if(count > 1)
			prevString += "s";
		ret.add(prevString);
		return ret;
	}

	// Frequence for int
	public int getFrequenceWithInt()
	{
		if (mFrequence.isEmpty() == true)
		{
			return 0;
		}
		
		return mFrequence.lastElement(); 
	}

	// CPU Count
	public int getCpuCount()
	{
		return mCpuCount;
	}

	// Cpu has feature
	public boolean hasFeature(String key)
	{
		if(key==null||mFeatures==null)
			return false;
		// Neon and VFP are reported only on the 32-bit ARM family, even if the feature text lists
		// them.
		if((key.equals("neon")||key.equals("vfp"))&&native_getCpuFamily()!= ANDROID_CPU_FAMILY_ARM)
			return false;
		
		return mFeatures.contains(key);
	}
}
