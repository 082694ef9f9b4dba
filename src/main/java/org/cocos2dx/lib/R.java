package org.cocos2dx.lib;

public final class R
{
	private R()
	{		
	}
	
	public static final class string
	{
        private string()
        {
        	
        }
    
        public static final int done;
        public static final int go;
        public static final int next;
        public static final int search;
        public static final int send;

        static
        {
        	done    = 2131230721;
        	go      = 2131230722;
        	next    = 2131230729;
        	search  = 2131230730;
        	send    = 2131230731;
        }
	}
}
