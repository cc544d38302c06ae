package de.obvolio.android.chart;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import de.obvolio.android.databinding.SummaryListBinding;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Rows of the summary report. Each item maps "name" to the row's topic and "desc" to its content.
 */
public class SummaryAdapter extends ListAdapter<Map<String, String>, SummaryAdapter.SummaryViewHolder> {

	private static final DiffUtil.ItemCallback<Map<String, String>> DIFF_CALLBACK =
			new DiffUtil.ItemCallback<Map<String, String>>() {
				@Override
				public boolean areItemsTheSame(@NonNull Map<String, String> oldItem, @NonNull Map<String, String> newItem) {
					return Objects.equals(oldItem.get(IChart.NAME), newItem.get(IChart.NAME));
				}

				@Override
				public boolean areContentsTheSame(@NonNull Map<String, String> oldItem, @NonNull Map<String, String> newItem) {
					return oldItem.equals(newItem);
				}
			};

	/**
	 * Creates the adapter with its first rows.
	 *
	 * @param items the rows; may be empty
	 */
	public SummaryAdapter(List<Map<String, String>> items) {
		super(DIFF_CALLBACK);
		// An empty start list is not submitted: the first real list is then taken over at once
		// instead of being diffed in the background, so getItemCount() is right straight after
		// that submitList.
		if (!items.isEmpty()) {
			submitList(items);
		}
	}

	@NonNull
	@Override
	public SummaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new SummaryViewHolder(SummaryListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull SummaryViewHolder holder, int position) {
		Map<String, String> item = getItem(position);
		holder.binding.topic.setText(item.get(IChart.NAME));
		holder.binding.content.setText(item.get(IChart.DESC));
	}

	/**
	 * Holds the views of one summary row.
	 */
	public static class SummaryViewHolder extends RecyclerView.ViewHolder {
		final SummaryListBinding binding;

		SummaryViewHolder(SummaryListBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
		}
	}
}
