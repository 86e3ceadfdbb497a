package com.almenix.nfx.util;

public class Sort
{

    /**
     * Sorts the vector in place, ignoring case, and returns the same vector. Every element must be
     * a String.
     */
    public static java.util.Vector quickSort(java.util.Vector v)
    {

        int i = 0, n = v.size();

        String arr[] = new String[n];

        java.util.Enumeration e = v.elements();

        while (e.hasMoreElements())
            arr[i++] = (String) e.nextElement();

        arr = quickSort(arr, 0, n - 1);

        v.removeAllElements();

        for (i = 0; i < n; i++)
            v.addElement(arr[i]);

        return v;

    }

    /**
     * Sorts arr[left..right] inclusive, in place, with the middle element as pivot, and returns
     * the same array. i and j move toward each other until they cross, then left..j and i..right
     * are sorted recursively.
     */
    public static int[] quickSort(int[] arr, int left, int right)
    {
        int i = left, j = right;
        int tmp;
        // An empty range, as an empty array gives, has no pivot and is already sorted.
        if (left > right)
            return arr;
        int pivot = arr[(left + right) / 2];

        /* partition */
        while (i <= j)
        {
            while (arr[i] < pivot)
                i++;
            while (pivot < arr[j])
                j--;
            // Swapping when i equals j, or when both scans stop on pivot-equal values, still
            // advances both indices, so runs of equal keys cannot stall the partition.
            if (i <= j)
            {
                tmp = arr[i];
                arr[i] = arr[j];
                arr[j] = tmp;
                i++;
                j--;
            }
        }

        /* recursion */
        if (left < j)
            arr = quickSort(arr, left, j);
        if (i < right)
            arr = quickSort(arr, i, right);
        return arr;
    }

    /**
     * This is the same algorithm as the int version but compares lower-cased strings, so "B" sorts
     * between "a" and "c". A null element throws NullPointerException.
     */
    public static String[] quickSort(String[] arr, int left, int right)
    {
        int i = left, j = right;
        String tmp;
        // An empty range, as an empty array gives, has no pivot and is already sorted.
        if (left > right)
            return arr;
        String pivot = arr[(left + right) / 2];

        /* partition */
        while (i <= j)
        {
            while (arr[i].toLowerCase().compareTo(pivot.toLowerCase()) < 0)
                i++;
            while (pivot.toLowerCase().compareTo(arr[j].toLowerCase()) < 0)
                j--;
            if (i <= j)
            {
                tmp = arr[i];
                arr[i] = arr[j];
                arr[j] = tmp;
                i++;
                j--;
            }
        }

        /* recursion */
        if (left < j)
            arr = quickSort(arr, left, j);
        if (i < right)
            arr = quickSort(arr, i, right);
        return arr;
    }

    /**
     * Each pass ends at the last swap position, since everything beyond it is already in order.
     * For example, with {3,1,2} the first pass swaps at 0 and 1, giving {1,2,3} and a bound of 1.
     * The second pass swaps nothing, so the loop ends. Sorts in place.
     */
    public static int[] bubbleSort(int[] list)
    {
        int maxelement = list.length - 1;
        int unorderedIndex = 0;
        int temp;

        do
        {
            unorderedIndex = 0;
            // start at the beginning and move toward the end of the list.
            for (int i = 0; i < maxelement; i++)
            {
                // if there is an out of order pair, swap the elements, and
                // update
                // the value of maxelement. if you didn't have to swap any
                // elements, then the list must be in order, so break out.
                if (list[i] > list[i + 1])
                {
                    temp = list[i];
                    list[i] = list[i + 1];
                    list[i + 1] = temp;
                    unorderedIndex = i;
                }
            }
            maxelement = unorderedIndex;

        }
        while (unorderedIndex != 0);

        return list;
    }

    /**
     * Same as the int version, but uses case-sensitive compareTo. Unlike quickSort, every
     * upper-case letter therefore sorts before any lower-case one.
     */
    public static String[] bubbleSort(String[] list)
    {
        int maxelement = list.length - 1;
        int unorderedIndex = 0;
        String temp;

        do
        {
            unorderedIndex = 0;
            // start at the beginning and move toward the end of the list.
            for (int i = 0; i < maxelement; i++)
            {
                // if there is an out of order pair, swap the elements, and
                // update
                // the value of maxelement. if you didn't have to swap any
                // elements, then the list must be in order, so break out.
                if (list[i].compareTo(list[i + 1]) > 0)
                {
                    temp = list[i];
                    list[i] = list[i + 1];
                    list[i + 1] = temp;
                    unorderedIndex = i;
                }
            }
            maxelement = unorderedIndex;

        }
        while (unorderedIndex != 0);

        return list;
    }

    private static int[] randomize(int arr[])
    {
        java.util.Random rm = new java.util.Random();
        for (int i = 0; i < arr.length; i++)
            arr[i] = rm.nextInt();
        return arr;
    }

    private static void results(int arr[])
    {
        for (int i = 0; i < arr.length; i++)
            ;

    }

    private static void results(String arr[])
    {
        for (int i = 0; i < arr.length; i++)
            System.out.println(arr[i]);

    }

    /**
     * These strings compare character by character, not as version numbers.
     */
    public static void main(String str[])
    {
        String arr[] =
        {
                "3.4", "9.2.4.5", "1.2.8.7", "0.76.23", "7.9",
                "8.1.2"
        };

        long t1 = System.currentTimeMillis();

        arr = bubbleSort(arr);
        long t2 = System.currentTimeMillis();
        System.out.println("Time used (millisecondes)" + (t2 - t1));
        results(arr);
        String arr2[] =
        {
                "1.8.0.2", "0.2.4.5", "1.2.8.7", "0.76.23", "7.9",
                "8.1.2"
        };

        t1 = System.currentTimeMillis();
        arr2 = quickSort(arr2, 0, arr.length - 1);
        t2 = System.currentTimeMillis();

        System.out.println("Time used (millisecondes)" + (t2 - t1));
        results(arr2);

    }
}
