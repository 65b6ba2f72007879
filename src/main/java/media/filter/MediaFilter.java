package media.filter;

import com.elnoren.android.provider.columns.MediaColumns;

/**
 * CompositeFilter combines implementations and requires every one of them to match.
 */
public interface MediaFilter {

     /**
      * 媒体是否符合要求
      *
      * @param media 媒体
      * @return 符合true, 不符合false
      */
     boolean matches(MediaColumns media);
}
