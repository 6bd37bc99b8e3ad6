package com.welbera.utilities;

import com.welbera.model.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

public class Utils {
	/*
	 * Get the top-k users based on page views. Ties are broken by user name.
	 */
	public static List<User> getTopK(HashMap<String,User> aUsers,int K)
	{
		List<User> result = new ArrayList<User>();
		// Min-heap on "name:views": fewest views, then the smaller name, sits at the head, so
		// polling drops that user.
		PriorityQueue<String> queue = new PriorityQueue<String>(K + 1, new Comparator<String>(){
			public int compare(String name1, String name2)
			{
				String aUsername1 = name1.split(":")[0];
				int aViews1 = Integer.parseInt(name1.split(":")[1]);
				
				String aUsername2 = name2.split(":")[0];
				int aViews2 = Integer.parseInt(name2.split(":")[1]);
				
				if (aViews1 == aViews2)
				{
					return aUsername1.compareTo(aUsername2);
				}
				else
					return aViews1 - aViews2;
			}
		});
	
		for (String aUser: aUsers.keySet())
		{
			int aUserviews = aUsers.get(aUser).getPageViews();
			
			queue.add(aUser+":"+aUserviews);
			if (queue.size() > K)
				queue.poll();
			
		}

		
		// Polling yields ascending views, so the top user ends up last.
		while(!queue.isEmpty())
			result.add(aUsers.get(queue.poll().split(":")[0]));
		
		return result;
	}

	/*
	 * Compute the longest user session in milliseconds and return that in minutes.
	 */
	public static int computeLongestSession(HashMap<Integer,ArrayList<Long>> aTimestamps)
	{
		long longestSession = 0;
		long session;
	
		for (Integer aSessionId:aTimestamps.keySet())
		{
			ArrayList<Long> times = aTimestamps.get(aSessionId);
			
			// A session is the last minus the first timestamp, so each list must be non-empty and
			// in time order.
			session = times.get(times.size()-1) - times.get(0);
			longestSession = session > longestSession ? session:longestSession;
		}
		// Truncates: 119999 ms gives 1 minute. An empty map gives 0.
		return (int) (longestSession/(1000*60));
	}
	
	/*
	 * Compute the shortest user session in milliseconds and return that in minutes.
	 */
	public static int computeShortestSession(HashMap<Integer,ArrayList<Long>> aTimestamps)
	{
		long shortestSession = 0;
		long session;
		int count = 0;
	
		for (Integer aSessionId:aTimestamps.keySet())
		{
			ArrayList<Long> times = aTimestamps.get(aSessionId);		
			
			++count;
			session = times.get(times.size()-1) - times.get(0);
			// The first session seeds the minimum, so an empty map returns 0.
			if (count == 1)
				shortestSession = session;
			else
				shortestSession = session < shortestSession ? session:shortestSession;
		}
		return (int)(shortestSession/(1000*60));
	}
}
