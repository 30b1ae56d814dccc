/*
 * Pages through one lesson's images and texts, taken from the ImagesModel passed under the
 * "listImages" argument. A spinner labelled 1 to n and the prev and next icons all move one shared
 * index, currentImage, then reload the picture with Picasso and the matching text. Icon clicks
 * call setSelection on the spinner, so the spinner listener also handles those moves and counts
 * them towards showing ads. On creation it tells MainActivity to hide coins, mark LESSONS_ADAPTER
 * as current, show the back icon and set the title to the image name.
 */
package galrilio.fnaf.sisterlocation.fragments;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import galrilio.fnaf.sisterlocation.R;
import galrilio.fnaf.sisterlocation.adapters.CustonArrayAdapter;
import galrilio.fnaf.sisterlocation.models.ImagesModel;
import galrilio.fnaf.sisterlocation.utils.VideoAdsUtils;

public class LessonsFragment extends BaseFragment implements View.OnClickListener {

	private TextView textLesson;
	private ImageView imageLesson;
	private ImagesModel imagesModel;
	private AppCompatSpinner textLessonsCount;
	private ImageView iconPrev, iconNext;
	/**
	 * Used as an index into both the image list and the text list, so the text list needs at least
	 * as many entries as the image list.
	 */
	private int currentImage = 0;
	private int prevPosition;
	/**
	 * Number of page changes since the last video preload.
	 */
	private int countPaging = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		imagesModel = (ImagesModel)getArguments().get("listImages");

		getMainActivity().hideCoins();
		getMainActivity().setCurrentAdapter(LESSONS_ADAPTER);

		getMainActivity().getIconBack().setVisibility(View.VISIBLE);

		getMainActivity().getHelper().setMyTitle(imagesModel.getImageName());

		View view =  inflater.inflate(R.layout.fragment_lessons, container, false);

		init(view);

		return view;
	}

	private void init(View view) {


		imageLesson = (ImageView)view.findViewById(R.id.image_lesson);

		textLesson = (TextView)view.findViewById(R.id.text_lesson);

		Picasso.with(getContext()).load(imagesModel.getImagesLessons().get(currentImage)).into(imageLesson);

		textLesson.setText(imagesModel.getTextsLessons().get(currentImage));

		textLessonsCount = (AppCompatSpinner)view.findViewById(R.id.text_lessons_count);

		// Spinner labels are 1-based: three lessons give "1", "2" and "3".
		String[] objects = new String[imagesModel.getImagesLessons().size()];

		for (int i = 0; i < objects.length; i++) {

			objects[i] = String.valueOf(i+1);
		}

		ArrayAdapter<String> adapter = new CustonArrayAdapter(getMainActivity(), android.R.layout.simple_list_item_1, objects);

		textLessonsCount.setAdapter(adapter);

		textLessonsCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// prevPosition starts at 0, so the spinner's initial selection of item 0 does not
				// count as a page change.
				if(prevPosition != position) {
					countPaging ++;
				}

				// A count of 5 shows a full-screen ad, and 10 preloads a video and resets the
				// count, so 15 is never reached: the fifth page change shows the ad, the tenth
				// preloads, and the next cycle starts again at 1.
				if(countPaging % 5 == 0 && countPaging != 0 && countPaging != 10) {

					getMainActivity().getHelper().showFullScreen();
				}

				if(countPaging % 10  == 0 && countPaging != 0) {

					VideoAdsUtils.preload(getMainActivity());
					countPaging = 0;
				}

				prevPosition = position;

				currentImage = position;

				Picasso.with(getContext()).load(imagesModel.getImagesLessons().get(currentImage)).into(imageLesson);

				textLesson.setText(imagesModel.getTextsLessons().get(currentImage));

				// Positions are always below the size, so next is shown here and then hidden again
				// below when the last page is selected.
				if(currentImage < imagesModel.getImagesLessons().size()) {
					iconNext.setVisibility(View.VISIBLE);
				}

				if(currentImage == 0) {
					iconPrev.setVisibility(View.GONE);
				}

				if(currentImage > 0) {
					iconPrev.setVisibility(View.VISIBLE);
				}

				if(currentImage == imagesModel.getImagesLessons().size() - 1) {
					iconNext.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		iconPrev = (ImageView)view.findViewById(R.id.icon_prev_lesson);

		iconNext = (ImageView)view.findViewById(R.id.icon_next_lesson);

		iconPrev.setOnClickListener(this);

		// Prev starts hidden because the first page is shown.
		iconPrev.setVisibility(View.GONE);

		iconNext.setOnClickListener(this);


	}

	private String getCount() {

		return String.valueOf(currentImage + 1) + "/" + String.valueOf(imagesModel.getImagesLessons().size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_prev_lesson:

			// Clamps at 0. When the position changes, setSelection also fires the spinner
			// listener, which repeats the load and counts the page change.
			currentImage --;

			if(currentImage <= 0) {
				currentImage = 0;
			}

			textLessonsCount.setSelection(currentImage);

			Picasso.with(getContext()).load(imagesModel.getImagesLessons().get(currentImage)).into(imageLesson);

			textLesson.setText(imagesModel.getTextsLessons().get(currentImage));

			if(currentImage < imagesModel.getImagesLessons().size()) {
				iconNext.setVisibility(View.VISIBLE);
			}

			if(currentImage == 0) {
				iconPrev.setVisibility(View.GONE);
			}

			break;

		case R.id.icon_next_lesson:

			currentImage ++;

			// Clamps at the last index: with five lessons, pressing next on index 4 stays at 4.
			if(currentImage >= imagesModel.getImagesLessons().size() - 1) {
				currentImage = imagesModel.getImagesLessons().size() - 1;
			}

			textLessonsCount.setSelection(currentImage);

			Picasso.with(getContext()).load(imagesModel.getImagesLessons().get(currentImage)).into(imageLesson);

			textLesson.setText(imagesModel.getTextsLessons().get(currentImage));

			if(currentImage > 0) {
				iconPrev.setVisibility(View.VISIBLE);
			}

			if(currentImage == imagesModel.getImagesLessons().size() - 1) {
				iconNext.setVisibility(View.GONE);
			}

			break;

		default:
			break;
		}

	}
}
