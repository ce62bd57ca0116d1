segment 1 of the example video
