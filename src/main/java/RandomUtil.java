/*
 * Static helpers for a bounded random integer and an in-place quicksort in either direction; one
 * shared Random is created when the class loads.
 */
import java.util.Random;

/** 随机数与排序工具 */
public final class RandomUtil {
	private static Random random = null;
	
	static{
		random = new Random();
		// 正弦值表(0~90度, 放大10000倍)
		int[] data = { 0, 175, 349, 523, 698, 872, 1045, 1219,
			1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588, 2756, 2924, 3090,
			3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848,
			5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293, 6428,
			6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771,
			7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829,
			8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 9563,
			9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945,
			9962, 9976, 9986, 9994, 9998, 10000 };
	}
	/**
	 * 取得两个值之间(含两端)的随机数, 出错时返回-1
	 */
	public static final int randomInRange(int minValue, int maxValue){
		try{
			if(maxValue == minValue){
				return minValue;
			}
			// Swapped bounds are accepted and put back in order.
			if (maxValue < minValue) {
				int temp = maxValue;
				maxValue = minValue;
				minValue = temp;
			}
			// The unsigned shift drops the sign bit, giving 0 to 2^31-1 before the modulo; for 3
			// and 7 the span is 5 and results run from 3 to 7. If max-min+1 overflows to zero, %
			// throws and -1 is returned, which callers cannot tell apart from a real -1.
			return (random.nextInt()>>>1)%(maxValue-minValue+1) + minValue;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 用快速排序算法进行排序，结果为true时升序false时降序
	 */
	public static final void sort(int[] arr,boolean ascending){
		// An empty array gives right = -1, so nothing is done.
		quickSort(arr,0,arr.length-1,ascending);
	}
	
	/**
	 * 快速排序
	 */
	private final static void quickSort(int[] arr,int left,int right,boolean ascending){
		//递归的终点
		if(left < right){
			//得到中间位置
			int middle = partition(arr,left,right,ascending); 
			//递归调用前一半
			quickSort(arr,left,middle - 1,ascending);
			//递归调用后一半
			quickSort(arr,middle + 1,right,ascending);
		}
	}
	
	/**
	 * 取中间点方法, 以左侧第一个元素为基准
	 */
	private final static int partition(int[] arr,int left,int right,boolean ascending){
		// The pivot is arr[left], and middle marks the last element that belongs before it. For
		// [5,3,8,1] ascending, 3 and 1 move to slots 1 and 2, giving [5,3,1,8], and the final swap
		// yields [1,3,5,8] with 2 returned.
		int middle = left;
		int key = arr[middle];
		for(int i = left + 1;i <= right;i++){
			if(ascending){
				if(arr[i] < key){
					middle++;
					swap(arr,middle,i);
				}
			}
			else if(arr[i] > key){
				middle++;
				swap(arr,middle,i);
			}
		}
		//把基准值放到中间位置
		swap(arr,left,middle);
		return middle;
	}

	/**
	 * 交换数组中的两个元素
	 */
	private final static void swap(int[] arr,int i,int j){
		int temp = arr[i];
		arr[i] = arr[j];
		arr[j] = temp;
	}

}
